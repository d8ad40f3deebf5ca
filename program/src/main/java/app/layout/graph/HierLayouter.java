package app.layout.graph;

import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.graph.LayoutGraph;

/**
 * A first placement along the levels: the nodes of each level in their order, left to right,
 * node spacing apart, or edge spacing apart after a node that is marked in the given node map;
 * each level is centered on 0.
 */
public class HierLayouter {
    private double nodeSpacing = 20;
    private double edgeSpacing = 5;

    public void setNodeSpacing(double nodeSpacing) { this.nodeSpacing = nodeSpacing; }

    public void setEdgeSpacing(double edgeSpacing) { this.edgeSpacing = edgeSpacing; }

    /** Writes each node's left x into positions, as a double. */
    public void layout(LayoutGraph graph, NodeList2[] levels, NodeIntMap marked, NodeIntMap positions) {
        for (NodeList2 level : levels) {
            // The gap after a node is picked by that node and added only when another node
            // follows, so the level ends at its last node's right end.
            double x = 0, gap = 0;
            for (NodeCursor c = level.cursor(); c.ok(); c.next()) {
                Node2 v = c.node();
                x += gap;
                positions.setDouble(v, x);
                x += graph.getWidth(v);
                gap = marked != null && marked.get(v) != null ? edgeSpacing : nodeSpacing;
            }
            // This centers the level on 0. Widths 30 and 10 with node spacing 20 give x = 60, so
            // the left ends move from 0 and 50 to -30 and 20.
            double shift = -x / 2;
            for (NodeCursor c = level.cursor(); c.ok(); c.next()) positions.setDouble(c.node(), positions.getDouble(c.node()) + shift);
        }
    }
}
