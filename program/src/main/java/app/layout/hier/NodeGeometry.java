/*
 * Declares the geometry of one node: setters for size, position and four margins, getters for
 * size, position and the right and bottom margins, an edge list kept through add and remove, a
 * port count, and point and distance queries by coordinates or by angle and distance.
 */
package app.layout.hier;

import app.base.Edge;
import app.base.EdgeList;
import app.geom.Point2D2;

/**
 * Size, position, margins and edges of one node, plus point and distance queries relative to it.
 */
interface NodeGeometry {
    void setWidth(double w);

    void setHeight(double h);

    void setX(double x);

    void setY(double y);

    /**
     * The left and top margins can be set here but have no getters, so callers cannot read them
     * back through this interface.
     */
    void setLeftMargin(double v);

    void setRightMargin(double v);

    void setTopMargin(double v);

    void setBottomMargin(double v);

    int getPortCount();

    void addEdge(Edge e);

    void removeEdge(Edge e);

    EdgeList getEdges();

    double getWidth();

    double getX();

    double getY();

    double getHeight();

    double getRightMargin();

    double getBottomMargin();

    Point2D2 pointAt(double x, double y);

    Point2D2 portAt(double angle, double distance);

    double distanceX(double x, double y);

    double distanceY(double x, double y);
}
