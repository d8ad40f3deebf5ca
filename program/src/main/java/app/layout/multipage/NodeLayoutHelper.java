/*
 * Builds the nodes and edges of a working graph from input-graph elements held by a LayoutContext.
 * Group and parent nodes get copies of the original node's labels, centred on the new node, and
 * are grown so the largest label plus padding fits. Leaf nodes only get a size. connectNodes takes
 * the edge direction from the original node's incoming edges, and reconnectEdge takes it from the
 * original edge's target. Edges tied to an original edge get copies of its labels.
 */
package app.layout.multipage;

import app.base.BendList;
import app.base.Edge;
import app.base.Node2;
import app.geom.EdgeLabelData;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Rect;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelModel;
import app.layout.LabelCopy;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;

public class NodeLayoutHelper implements LayoutStrategy {
    private static final NodeLabelData SIZE_LARGE = new NodeLabelData(40.0, 30.0);
    private static final NodeLabelData SIZE_MEDIUM = new NodeLabelData(40.0, 30.0);
    private static final NodeLabelData SIZE_SMALL = new NodeLabelData(40.0, 30.0);
    private static final EdgeLabelData PADDING = new EdgeLabelData(5.0, 5.0, 5.0, 5.0);

    /**
     * When forward is false the endpoints are swapped. Labels are copied from the input edge whose
     * key is id.
     */
    public Edge createEdge(LayoutContext context, Node2 source, Node2 target, Object id, boolean forward) {
        Edge e;
        if (forward) {
            e = context.createEdgeBetween(source, target, id);
        } else {
            e = context.createEdgeBetween(target, source, id);
        }
        MultiPageLayouter.copyLabels(context.findEdgeForKey(id), e, context);
        return e;
    }

    /**
     * The new node stays unbound; its labels come from the input node keyed by groupId.
     */
    public Node2 createGroupNode(LayoutContext context, BendList childInfo, Object groupId) {
        Node2 n = context.createNodeFor(null);
        context.getGraph().setNodeSize(n, nodeSizeFor(context, groupId, ElementInfo.KIND_GROUP));
        layoutChildren(context.findNodeForKey(groupId), n, context, true);
        return n;
    }

    public Node2 createLeafNode(LayoutContext context, Object nodeId) {
        Node2 n = context.createNodeFor(null);
        context.getGraph().setNodeSize(n, nodeSizeFor(context, nodeId, ElementInfo.KIND_PORT));
        return n;
    }

    /**
     * Unlike the group and leaf nodes, this node is bound to id.
     */
    public Node2 createParentNode(LayoutContext context, Object id) {
        Node2 n = context.createNodeFor(id);
        context.getGraph().setNodeSize(n, nodeSizeFor(context, id, ElementInfo.KIND_LABEL));
        layoutChildren(context.findNodeForKey(id), n, context, true);
        return n;
    }

    /**
     * The node registered for nodeId takes priority over the input node, and nodeId must resolve
     * to one of the two. If that node has any incoming edge, the new edge runs leaf to group;
     * otherwise it runs group to leaf. The new edge is left unbound.
     */
    public Edge connectNodes(LayoutContext context, Node2 group, Node2 leaf, Object nodeId) {
        Node2 n = context.findNode(nodeId);
        if (n == null) {
            n = context.findNodeForKey(nodeId);
        }
        if (n.inDegree() > 0) {
            return context.createEdgeBetween(leaf, group, null);
        }
        return context.createEdgeBetween(group, leaf, null);
    }

    /**
     * If the original edge ended at leaf, the new edge runs group to leaf; otherwise it runs leaf
     * to group. It is bound to edgeId and gets the original edge's labels.
     */
    public Edge reconnectEdge(LayoutContext context, Node2 group, Node2 leaf, Object edgeId, Object nodeId) {
        Edge original = context.findEdge(edgeId);
        if (original == null) {
            original = context.findEdgeForKey(edgeId);
        }
        Edge e;
        if (original.target() == leaf) {
            e = context.createEdgeBetween(group, leaf, edgeId);
        } else {
            e = context.createEdgeBetween(leaf, group, edgeId);
        }
        MultiPageLayouter.copyLabels(original, e, context);
        return e;
    }

    /**
     * Group, port and label kinds share constant size instances; any other kind gets a new 30 by
     * 30 size.
     */
    protected NodeLabelData nodeSizeFor(LayoutContext context, Object nodeId, byte nodeType) {
        if (nodeType == ElementInfo.KIND_GROUP) {
            return SIZE_LARGE;
        }
        if (nodeType == ElementInfo.KIND_PORT) {
            return SIZE_MEDIUM;
        }
        if (nodeType == ElementInfo.KIND_LABEL) {
            return SIZE_SMALL;
        }
        return new NodeLabelData(30.0, 30.0);
    }

    /**
     * Copies every label of child onto parent and centres each copy on parent's bounds. A child
     * without labels returns before any resize happens.
     */
    static void layoutChildren(Node2 child, Node2 parent, LayoutContext context, boolean resize) {
        EdgeLabel[] children = ((LayoutGraph) child.graph()).getNodeLabels((Object) child);
        if (children == null || children.length == 0) {
            return;
        }
        Rect lb;
        if (resize) {
            // grow the parent so that the largest label fits inside the padding
            double h = 0.0;
            double w = 0.0;
            for (int i = 0; i < children.length; i++) {
                lb = children[i].getSize();
                h = Math.max(h, lb.getHeight());
                w = Math.max(w, lb.getWidth());
            }
            LayoutGraph parentGraph = (LayoutGraph) parent.graph();
            NodeLabelData size = parentGraph.getNodeSize(parent);
            // Width and height never shrink. Example: labels of 20 by 10 and 50 by 8 on a 40 by 30
            // parent give w 50 and h 10, so width is max(40, 60) = 60 and height is max(30, 20) =
            // 30.
            double width = Math.max(size.width, w + PADDING.left + PADDING.right);
            double height = Math.max(size.height, h + PADDING.bottom + PADDING.top);
            parentGraph.resizeNode(parent, width, height);
        }

        // Bounds are read after the resize so that centring uses the final size.
        NodeBounds2 nb = ((LayoutGraph) parent.graph()).getNodeBounds(parent);
        for (int i = 0; i < children.length; i++) {
            EdgeLabel cloned = createLabelCopy(children[i], parent, context);
            Point2 p = new Point2(children[i].getLabelBox());
            p.setCenter(nb.getX() + nb.getWidth() * 0.5, nb.getY() + nb.getHeight() * 0.5);
            EdgeLabelModel desc = cloned.getModel();
            // The parameter is built from the centred box first. The model then turns it back into
            // the final placement, which becomes the copy's box.
            Object param = desc.createParameter(p, nb);
            p = desc.getPlacement(p.getSize(), nb, param);
            cloned.setParameter(param);
            cloned.getLabelBox().copyFrom(p);
        }
    }

    /**
     * The copy gets its own box but shares the parameter and model with the source. Any label data
     * of the source is registered again under the copy, and the copy is appended to the labels of
     * target.
     */
    static EdgeLabel createLabelCopy(EdgeLabel sourceLabel, Node2 target, LayoutContext context) {
        LabelCopy cloned = new LabelCopy();
        cloned.setLabelBox(new Point2(sourceLabel.getLabelBox()));
        cloned.setParameter(sourceLabel.getParameter());
        cloned.setModel(sourceLabel.getModel());

        LabelPlacement data = context.getLabelData(sourceLabel);
        if (data != null) {
            context.setLabelData(cloned, new MultiPageLayouter.BendInfo(cloned, data));
        }
        context.addNodeLabel(cloned, target);
        return cloned;
    }
}
