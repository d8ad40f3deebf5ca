package app.dragdrop;

import app.base.EdgeCursor;
import app.base.NodeCursor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws the edges, then the nodes (with their ports and labels) of a graph view, and the resize
 * handles of each selected node: filled in the node's handle mode {@link NodeComponent#ALL_HANDLES},
 * outlined in any other (a node being resized).
 */
public class DefaultGraphPainter implements GraphPainter {

    public void paint(Graphics2D g, GraphView graph) {
        // Edges are drawn first, so nodes cover the ends of their edges.
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) graph.getEdgeRealizer(ec.edge()).paint(g);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            NodeComponent r = graph.getNodeRealizer(nc.node());
            r.paint(g);
            if (r.isSelected() && r.isVisible()) paintHandles(g, r);
        }
    }

    /** Small squares at the corners and side centres of the node's box. */
    protected void paintHandles(Graphics2D g, NodeComponent r) {
        g.setColor(Color.darkGray);
        // The 3x3 grid of points on the node's box, without the centre (i == 4). Column i % 3 and
        // row i / 3 give 0, half or the full width and height.
        for (int i = 0; i < 9; i++) {
            if (i == 4) continue;
            // For i = 5, column 2 and row 1 give the middle of the right side.
            double x = r.getX() + r.getWidth() * (i % 3) / 2, y = r.getY() + r.getHeight() * (i / 3) / 2;
            // A 5-unit square centred on the point.
            Rectangle2D h = new Rectangle2D.Double(x - 2.5, y - 2.5, 5, 5);
            if (r.getHandleMode() == NodeComponent.ALL_HANDLES) g.fill(h); else g.draw(h);
        }
    }
}
