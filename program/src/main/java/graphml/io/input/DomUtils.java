package graphml.io.input;

import org.w3c.dom.Node;

/** Finding elements in a DOM tree. */
public final class DomUtils {

    private DomUtils() {
    }

    /** The first child element with the local name, in the namespace (any namespace for null). */
    public static Node findChild(Node parent, String localName, String namespace) {
        // Looks only at direct children; text and comment nodes are passed over.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Names are compared as GraphMLParser.local gives them, which falls back to the node
            // name without namespaces.
            if (child.getNodeType() == Node.ELEMENT_NODE && localName.equals(GraphMLParser.local(child))
                    && (namespace == null || namespace.equals(child.getNamespaceURI()))) {
                return child;
            }
        }
        return null;
    }
}
