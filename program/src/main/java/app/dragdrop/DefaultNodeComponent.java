package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/** A node drawn as a shape in its box: a rectangle unless another shape is set. */
public class DefaultNodeComponent extends NodeComponent {
    /** The shapes. */
    public static final byte RECT = 0, ROUND_RECT = 1, ELLIPSE = 2, DIAMOND = 3;

    private byte shapeType = RECT;

    public DefaultNodeComponent() {
    }

    public DefaultNodeComponent(NodeComponent other) {
        super(other);
        if (other instanceof DefaultNodeComponent) shapeType = ((DefaultNodeComponent) other).shapeType;
    }

    public NodeComponent createCopy() { return new DefaultNodeComponent(this); }

    public byte getShapeType() { return shapeType; }

    public void setShapeType(byte shapeType) { this.shapeType = shapeType; }

    /** The node's outline in absolute coordinates. */
    public Shape getOutline() {
        double x = getX(), y = getY(), w = getWidth(), h = getHeight();
        switch (shapeType) {
            // Corner arcs are a third of the shorter side: a 60x30 box gets arcs of 10.
            case ROUND_RECT: return new RoundRectangle2D.Double(x, y, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3);
            case ELLIPSE: return new Ellipse2D.Double(x, y, w, h);
            case DIAMOND: {
                Path2D.Double p = new Path2D.Double();
                // The corners are the middles of the box's sides, clockwise from the top.
                p.moveTo(x + w / 2, y);
                p.lineTo(x + w, y + h / 2);
                p.lineTo(x + w / 2, y + h);
                p.lineTo(x, y + h / 2);
                p.closePath();
                return p;
            }
            default: return new Rectangle2D.Double(x, y, w, h);
        }
    }

    /** True if the point lies in the shape (for a rectangle, on its border too). */
    public boolean contains(double px, double py) {
        // A rectangle uses the superclass test, which counts the border. The other shapes use
        // Shape.contains on the outline.
        return shapeType == RECT ? super.contains(px, py) : getOutline().contains(px, py);
    }

    protected void paintNode(Graphics2D g) {
        Shape s = getOutline();
        // A null fill or line colour skips that part of the drawing.
        if (getFillColor() != null) {
            g.setColor(getFillColor());
            g.fill(s);
        }
        if (getLineColor() != null) {
            g.setColor(getLineColor());
            java.awt.Stroke old = g.getStroke();
            // A selected node is outlined 3 units wide instead of with its line type. The previous
            // stroke is restored afterwards.
            g.setStroke(isSelected() ? new java.awt.BasicStroke(3) : getLineType());
            g.draw(s);
            g.setStroke(old);
        }
    }
}
