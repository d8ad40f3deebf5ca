package app.layout.grouping;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.graph.BoundsValidator;
import app.graph.LayoutGraph;

import java.awt.geom.Rectangle2D;

/**
 * Fits the group nodes of a grouped graph around their members, the innermost first, with the box
 * its bounds calculator gives. Unless edges are preserved, the edges of a group node that moved or
 * changed its size lose their bends and run between the centers of their nodes again.
 */
public class InnerLayouter {
    private boolean preserveEdges;
    private BoundsCalculator boundsCalculator = new BoundsComputer();

    public boolean isPreserveEdges() { return preserveEdges; }

    public void setPreserveEdges(boolean preserveEdges) { this.preserveEdges = preserveEdges; }

    public BoundsCalculator getBoundsCalculator() { return boundsCalculator; }

    public void setBoundsCalculator(BoundsCalculator boundsCalculator) { this.boundsCalculator = boundsCalculator; }

    public void layout(LayoutGraph graph) {
        // Without hierarchy data the graph is left untouched.
        if (!ConflictIndex.isApplicable(graph)) return;
        ConflictIndex groups = new ConflictIndex(graph);
        // This list puts every group before its members. Walking it backwards fits inner groups
        // first, so each parent is measured around its members' new boxes.
        Object[] order = groups.getDescendants(groups.getRoot()).toArray();
        for (int i = order.length - 1; i >= 0; i--) {
            Node2 group = (Node2) order[i];
            NodeList2 children = groups.getChildren(group);
            // Plain nodes and groups without members keep their boxes.
            if (!groups.isGroupNode(group) || children.isEmpty()) continue;
            Rectangle2D r = boundsCalculator.computeBounds(graph, group, children);
            // An unchanged box leaves the group and its edges' paths as they are.
            if (r.getX() == graph.getX(group) && r.getY() == graph.getY(group) && r.getWidth() == graph.getWidth(group)
                    && r.getHeight() == graph.getHeight(group)) continue;
            graph.setSize(group, r.getWidth(), r.getHeight());
            graph.setLocation(group, r.getX(), r.getY());
            if (!preserveEdges) {
                // Only the group node's own edges are reset; its members' edges keep their paths.
                for (Edge e = group.firstOutEdge(); e != null; e = e.nextOutEdge()) BoundsValidator.resetPath(graph, e);
                for (Edge e = group.firstInEdge(); e != null; e = e.nextInEdge()) BoundsValidator.resetPath(graph, e);
            }
        }
        groups.dispose();
    }
}
