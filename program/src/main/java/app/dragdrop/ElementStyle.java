package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/** The decoration at an end of an edge: none, or an arrow head of a kind. */
public final class ElementStyle {
    /**
     * Length 0, so this style takes no room at the end of the edge.
     */
    public static final ElementStyle NONE = new ElementStyle("none", 0, false);
    public static final ElementStyle STANDARD = new ElementStyle("standard", 10, true);
    public static final ElementStyle DELTA = new ElementStyle("delta", 8, true);
    public static final ElementStyle PLAIN = new ElementStyle("plain", 10, false);
    private static final ElementStyle[] ALL = {NONE, STANDARD, DELTA, PLAIN};

    private final String name;
    private final double length;
    private final boolean filled;

    private ElementStyle(String name, double length, boolean filled) {
        this.name = name;
        this.length = length;
        this.filled = filled;
    }

    public String getName() { return name; }

    /** How far the decoration reaches back from the end point along the edge. */
    public double getLength() { return length; }

    /** The style of the name; null if there is none of that name. */
    public static ElementStyle forName(String name) {
        // Names match exactly and case-sensitively; a null name finds nothing.
        for (ElementStyle s : ALL) if (s.name.equals(name)) return s;
        return null;
    }

    /** Draws the decoration at (x, y), pointing in the direction (dx, dy). */
    public void paint(Graphics2D g, double x, double y, double dx, double dy) {
        double l = Math.hypot(dx, dy);
        // A zero direction draws nothing instead of dividing by zero.
        if (this == NONE || l == 0) return;
        // Tip at (x, y), base length back, half-width 0.4 * length: STANDARD at (100, 50) pointing
        // right has its wings at (90, 54) and (90, 46).
        double ux = dx / l, uy = dy / l, bx = x - ux * length, by = y - uy * length, w = length * 0.4;
        Path2D.Double p = new Path2D.Double();
        p.moveTo(bx - uy * w, by + ux * w);
        p.lineTo(x, y);
        p.lineTo(bx + uy * w, by - ux * w);
        // Filled styles close and fill the triangle; others draw two open strokes.
        if (filled) {
            p.closePath();
            g.fill(p);
        } else {
            g.draw(p);
        }
    }

    public String toString() { return name; }
}
