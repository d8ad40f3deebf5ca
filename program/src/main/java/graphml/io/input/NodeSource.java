package graphml.io.input;

import org.w3c.dom.Node;

/** The node to deserialize for an element: its first child element, or the element itself. */
public final class NodeSource {

    private NodeSource() {
    }

    public static Node of(Node node) {
        // Text and comment nodes before the first element are skipped. An element with only text
        // is returned itself, so its text can be read.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return child;
            }
        }
        return node;
    }
}
