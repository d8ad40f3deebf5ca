/*
 * Fills two caller-owned arrays during a DOM traversal: slot 0 of names and nodes gets a
 * ColumnNodeLabelModel or RowNodeLabelModel element found below a LabelModel node, and slot 1 gets
 * a matching parameter element found below a ModelParameter node. The caller reads both arrays
 * once the traversal is done.
 */
package graphml.edgelabel;

import org.w3c.dom.Node;

/**
 * Records the first column or row label model element below a "LabelModel" node
 * and the first matching model parameter element below a "ModelParameter" node.
 */
class LabelModelVisitor implements DomTraversal.NodeVisitor {
    private final String[] names;

    private final Node[] nodes;

    private final DomTraversal.TraversalContext context;

    /**
     * The arrays are stored by reference and need at least two slots each, because visit writes
     * directly into indexes 0 and 1.
     */
    LabelModelVisitor(final DomTraversal.TraversalContext context,
                                     final String[] names, final Node[] nodes) {
        super();
        this.context = context;
        this.names = names;
        this.nodes = nodes;
    }

    /**
     * Returns true on every path; only the nested visitors return false, and they do so right
     * after recording a match.
     */
    public boolean visit(final Node startNode) {
        final String nodeName = startNode.getLocalName();
        if ("LabelModel".equals(nodeName)) {
            DomTraversal.traverse(startNode, new DomTraversal.NodeVisitor() {
                public boolean visit(final Node typeNode) {
                    final String nodeName = typeNode
                            .getLocalName();
                    if ("ColumnNodeLabelModel".equals(nodeName)
                            || "RowNodeLabelModel".equals(nodeName)) {
                        names[0] = nodeName;
                        nodes[0] = typeNode;
                        return false;
                    }
                    return true;
                }
            });
            // With ControlFlags.flag zero a LabelModel node returns here and skips the
            // ModelParameter check, which could not match the same local name anyway.
            if (ControlFlags.flag == 0) {
                return true;
            }
        }
        if ("ModelParameter".equals(nodeName)) {
            DomTraversal.traverse(startNode, new DomTraversal.NodeVisitor() {
                public boolean visit(final Node parameterNode) {
                    final String nodeName = parameterNode
                            .getLocalName();
                    if ("ColumnNodeLabelModelParameter"
                            .equals(nodeName)
                            || "RowNodeLabelModelParameter"
                            .equals(nodeName)) {
                        names[1] = nodeName;
                        nodes[1] = parameterNode;
                        return false;
                    }
                    return true;
                }
            });
        }
        return true;
    }
}
