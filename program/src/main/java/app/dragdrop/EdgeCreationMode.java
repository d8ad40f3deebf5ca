package app.dragdrop;

import app.base.Node2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

/**
 * Draws a new edge: a press on a node starts it, a drag shows a line to the mouse, a release on a
 * node that {@link #acceptsTarget accepts} it creates the edge (with a copy of the view's default
 * edge realizer). {@link #view} is the canvas the mode works on.
 */
public class EdgeCreationMode extends ViewMode {
    public GraphCanvas view;
    private Node2 source;
    private double endX, endY;
    private final Drawable line = new Drawable() {
        public void paint(Graphics2D g) {
            if (source == null) return;
            g.setColor(Color.darkGray);
            g.setStroke(new BasicStroke(1));
            NodeComponent s = view.getGraph().getNodeRealizer(source);
            g.draw(new Line2D.Double(s.getCenterX(), s.getCenterY(), endX, endY));
        }

        public Rectangle getBounds() {
            // An empty rectangle (negative width) while no edge is being drawn, so there is
            // nothing to repaint.
            if (source == null) return new Rectangle(0, 0, -1, -1);
            NodeComponent s = view.getGraph().getNodeRealizer(source);
            return new Line2D.Double(s.getCenterX(), s.getCenterY(), endX, endY).getBounds();
        }
    };

    public EdgeCreationMode() {
    }

    public EdgeCreationMode(GraphCanvas view) {
        super(view);
        this.view = view;
    }

    protected void setCanvas(GraphCanvas canvas) {
        super.setCanvas(canvas);
        view = canvas;
    }

    /** The nodes at the world point (x, y), topmost first. */
    public GraphElement getHitInfo(double x, double y) { return view.getHitInfo(x, y, 1, true); }

    /** Whether an edge may end at the node; every node may. */
    public boolean acceptsTarget(Node2 target, double x, double y) { return target != null; }

    public Node2 getSource() { return source; }

    public void mousePressed(MouseEvent e) {
        // The end point starts at the press point, so the line has zero length until the first
        // drag.
        lastEvent = e;
        endX = view.toWorldX(e.getX());
        endY = view.toWorldY(e.getY());
        source = getHitInfo(endX, endY).getHitNode();
        // A press off any node leaves source null, so the following drag and release are ignored.
        if (source == null) return;
        setEditing(true);
        view.addDrawable(line);
    }

    public void mouseDragged(MouseEvent e) {
        lastEvent = e;
        if (source == null) return;
        endX = view.toWorldX(e.getX());
        endY = view.toWorldY(e.getY());
        view.updateView();
    }

    public void mouseReleased(MouseEvent e) {
        lastEvent = e;
        if (source == null) return;
        double x = view.toWorldX(e.getX()), y = view.toWorldY(e.getY());
        Node2 target = getHitInfo(x, y).getHitNode();
        // acceptsTarget is asked only about a node that was hit; a release on empty space creates
        // no edge.
        if (target != null && acceptsTarget(target, x, y)) view.getGraph().createEdge(source, target);
        // Runs whether or not an edge was made, so the line never outlives the gesture.
        stop();
    }

    /** A mode that is switched off drops the edge it was drawing. */
    public void setActive(boolean active) {
        // Stops before deactivating, so the line is removed from the view that drew it.
        if (!active && source != null) stop();
        super.setActive(active);
    }

    private void stop() {
        // Cleared first, so the line paints nothing even before it is removed.
        source = null;
        setEditing(false);
        view.removeDrawable(line);
        view.updateView();
    }
}
