package app.dragdrop;

import app.geom.Point2D2;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/** An edge drawn as a spline: a smooth curve from its source through the midpoints between its bends to its target. */
public class SplineEdgeComponent extends DefaultEdgeComponent {

    public SplineEdgeComponent() {
    }

    public SplineEdgeComponent(EdgeComponent other) {
        super(other);
    }

    public EdgeComponent createCopy() { return new SplineEdgeComponent(this); }

    /**
     * p must hold at least one point. Inner points serve as control points, so the curve passes
     * through the midpoints between them, not through the bends; with two points the edge is a
     * straight line.
     */
    protected void paintPath(Graphics2D g, Point2D2[] p) {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(p[0].x, p[0].y);
        for (int i = 1; i + 1 < p.length; i++) {
            path.quadTo(p[i].x, p[i].y, (p[i].x + p[i + 1].x) / 2, (p[i].y + p[i + 1].y) / 2);
        }
        path.lineTo(p[p.length - 1].x, p[p.length - 1].y);
        g.draw(path);
    }
}
