package app.graph;

import app.geom.Point2D2;

/**
 * The layout of an edge: its bend points, which are absolute, and its end points, which are
 * offsets from the centers of the source and target nodes.
 */
public interface LabelPath {

    /**
     * Counts bends only; the source and target points are kept apart and are not indexed.
     */
    int pointCount();

    Point2D2 getPoint(int index);

    void setPoint(int index, double x, double y);

    void addPoint(double x, double y);

    void clearPoints();

    Point2D2 getSourcePoint();

    Point2D2 getTargetPoint();

    void setSourcePoint(Point2D2 point);

    void setTargetPoint(Point2D2 point);

    /**
     * These defaults forward to the abstract methods above and hold no state of their own.
     */
    default int getPointCount() { return pointCount(); }

    default int size() { return pointCount(); }

    default Point2D2 get(int index) { return getPoint(index); }

    default void set(int index, double x, double y) { setPoint(index, x, y); }

    default Point2D2 getStart() { return getSourcePoint(); }

    default Point2D2 getEnd() { return getTargetPoint(); }
}
