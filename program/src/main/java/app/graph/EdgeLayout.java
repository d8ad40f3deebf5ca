package app.graph;

import app.geom.Point2D2;

import java.util.ArrayList;

/**
 * this class stores the layout of an edge: its bend points, the start point
 * of the edge and the end point of the edge.
 */
public class EdgeLayout implements LabelPath {

    private Point2D2 sourcePoint;

    private Point2D2 targetPoint;

    private ArrayList bendPoints;

    /**
     * creates an edge layout without bend points.
     */
    public EdgeLayout() {
        // New layouts start with both end points at the origin and no bend points.
        bendPoints = new ArrayList(5);
        sourcePoint = Point2D2.ORIGIN;
        targetPoint = Point2D2.ORIGIN;
    }

    /**
     * creates an edge layout that takes its points from the given layout.
     * 
     * @param layout
     *            the {@link LabelPath} this instance should represent.
     */
    public EdgeLayout(LabelPath layout) {
        this();

        // Bend points are taken as the same Point2D objects; later edits go through setPoint and
        // addPoint, which create new points instead of changing them.
        for (int i = 0; i < layout.pointCount(); i++)
        {
            bendPoints.add(layout.getPoint(i));
        }

        sourcePoint = layout.getSourcePoint();
        targetPoint = layout.getTargetPoint();
    }

    public int pointCount() {
        return bendPoints.size();
    }

    public Point2D2 getPoint(int index) {
        return (Point2D2) bendPoints.get(index);
    }

    /**
     * Points are replaced with new instances rather than being changed, so points shared with
     * another layout stay unchanged.
     */
    public void setPoint(int index, double x, double y) {
        bendPoints.set(index, new Point2D2(x, y));
    }

    public void addPoint(double x, double y) {
        bendPoints.add(new Point2D2(x, y));
    }

    public void clearPoints() {
        bendPoints.clear();
    }

    public Point2D2 getSourcePoint() {
        return sourcePoint;
    }

    public Point2D2 getTargetPoint() {
        return targetPoint;
    }

    public void setSourcePoint(Point2D2 sourcePoint) {
        this.sourcePoint = sourcePoint;
    }

    public void setTargetPoint(Point2D2 targetPoint) {
        this.targetPoint = targetPoint;
    }

}
