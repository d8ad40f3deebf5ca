package graphml.io.input;

import org.w3c.dom.Node;

/**
 * The content a referenced resource element stands for: its first child element, else its first
 * text that is not blank, else null.
 */
public final class ReferenceResolver {

    private ReferenceResolver() {
    }

    public static Node resolve(Node resource) {
        Node content = NodeSource.of(resource);
        // Any result other than the resource itself counts as found content.
        if (content != resource) {
            return content;
        }
        for (Node child = resource.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Blank text such as indentation is skipped; CDATA sections are another node type and
            // are not matched.
            if (child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty()) {
                return child;
            }
        }
        return null;
    }
}
