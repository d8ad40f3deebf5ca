package app.dragdrop;

import app.geom.Point2D2;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/** An edge drawn as a polyline through its bends, the corners rounded where bends are smoothed. */
public class DefaultEdgeComponent extends EdgeComponent {
    private boolean smoothedBends;

    public DefaultEdgeComponent() {
    }

    public DefaultEdgeComponent(EdgeComponent other) {
        super(other);
        // Smoothing is copied only from another DefaultEdgeComponent; from any other kind it
        // starts off.
        if (other instanceof DefaultEdgeComponent) smoothedBends = ((DefaultEdgeComponent) other).smoothedBends;
    }

    public EdgeComponent createCopy() { return new DefaultEdgeComponent(this); }

    public boolean isSmoothedBends() { return smoothedBends; }

    public void setSmoothedBends(boolean smoothed) { smoothedBends = smoothed; }

    protected void paintPath(Graphics2D g, Point2D2[] p) {
        Path2D.Double path = new Path2D.Double();
        // Needs at least one point. paint() calls this only with two or more.
        path.moveTo(p[0].x, p[0].y);
        for (int i = 1; i < p.length; i++) {
            // The first and last points stay sharp; only the inner points are rounded.
            if (smoothedBends && i + 1 < p.length) {
                // cut the corner at a third of the shorter neighbouring segment
                Point2D2 a = towards(p[i], p[i - 1]), b = towards(p[i], p[i + 1]);
                path.lineTo(a.x, a.y);
                path.quadTo(p[i].x, p[i].y, b.x, b.y);
            } else {
                path.lineTo(p[i].x, p[i].y);
            }
        }
        g.draw(path);
    }

    private static Point2D2 towards(Point2D2 from, Point2D2 to) {
        // A point a third of the way: from (0, 0) towards (9, 3) gives (3, 1).
        return new Point2D2(from.x + (to.x - from.x) / 3, from.y + (to.y - from.y) / 3);
    }
}
