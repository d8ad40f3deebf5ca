package graphml.edgelabel;

import org.w3c.dom.Node;

/** Walks a DOM tree depth first, in document order. */
final class DomTraversal {

    private DomTraversal() {
    }

    /** Told of each element; returning false stops the walk. */
    interface NodeVisitor {
        boolean visit(Node node);
    }

    /** A walk's state that visitors share. */
    static class TraversalContext {
    }

    /** Visits the elements below the node (not the node itself); false if a visitor stopped the walk. */
    static boolean traverse(Node node, NodeVisitor visitor) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Visits a node before its children; a false from the visitor or from a deeper walk
            // ends the whole walk at once.
            if (child.getNodeType() == Node.ELEMENT_NODE && (!visitor.visit(child) || !traverse(child, visitor))) {
                return false;
            }
        }
        return true;
    }
}
