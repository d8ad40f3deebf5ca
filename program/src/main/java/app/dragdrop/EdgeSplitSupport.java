package app.dragdrop;

import app.base.Edge;
import app.base.Node2;
import app.geom.Point2D2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;

/**
 * Splits an edge with a dropped node: the edge under the drop point is replaced by an edge from
 * its source to the node and one from the node to its target, both in the old edge's look. Its
 * drawable highlights the edge that a drop at the mouse point would split.
 */
public class EdgeSplitSupport {
    private boolean active = true;

    public boolean isActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    /** The edge at the world point, or null. */
    public Edge findSplitEdge(GraphCanvas canvas, Point2D2 p) {
        // The mask selects edges only; the topmost edge at the point wins.
        return canvas.getHitInfo(p.x, p.y, 1 << GraphElement.EDGE, true).getHitEdge();
    }

    /** Replaces the edge by two edges through the node; their ends meet the node at its centre. */
    public void splitEdge(GraphView graph, Edge edge, Point2D2 p, Node2 node) {
        EdgeComponent r = graph.getEdgeRealizer(edge);
        // Both halves copy the old look; bends are dropped so each half runs straight between its
        // ends.
        EdgeComponent first = r.createCopy(), second = r.createCopy();
        first.clearBends();
        second.clearBends();
        // Only the ends at the new node are reset to its centre; the outer ends keep the old
        // edge's offsets.
        first.getTargetLocator().setOffset(0, 0);
        second.getSourceLocator().setOffset(0, 0);
        // The three changes form one change; the old edge is removed last, after its source and
        // target have been read.
        graph.beginChange();
        graph.createEdgeWithRealizer(edge.source(), node, first);
        graph.createEdgeWithRealizer(node, edge.target(), second);
        graph.removeEdge(edge);
        graph.endChange();
    }

    public Drawable createDrawable() { return new SplitDrawable(); }

    /** Lets the drawable highlight the edge that a drop at (x, y) would split. */
    public void updateDrawable(GraphCanvas canvas, double x, double y, Drawable drawable) {
        if (!(drawable instanceof SplitDrawable)) return;
        Edge e = findSplitEdge(canvas, new Point2D2(x, y));
        ((SplitDrawable) drawable).edge = e == null ? null : canvas.getGraph().getEdgeRealizer(e);
    }

    private static final class SplitDrawable implements Drawable {
        EdgeComponent edge;

        public void paint(Graphics2D g) {
            // No edge, or a path of fewer than two points, paints nothing.
            Point2D2[] p = edge == null ? new Point2D2[0] : edge.getPoints();
            if (p.length < 2) return;
            Path2D.Double path = new Path2D.Double();
            path.moveTo(p[0].x, p[0].y);
            for (int i = 1; i < p.length; i++) path.lineTo(p[i].x, p[i].y);
            g.setColor(new Color(255, 160, 0, 160));
            g.setStroke(new BasicStroke(5));
            g.draw(path);
        }

        public Rectangle getBounds() {
            if (edge == null) return new Rectangle(0, 0, -1, -1);
            // Starts empty and takes the edge's bounds; grow(3, 3) covers half the 5-pixel stroke,
            // rounded up.
            Rectangle r = new Rectangle(0, 0, -1, -1);
            edge.addToBounds(r);
            r.grow(3, 3);
            return r;
        }
    }
}
