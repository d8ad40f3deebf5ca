package app.graph;

/** The layout of a node: the upper left corner of its box and its size. */
public interface NodeBounds2 {

    /**
     * Coordinates of the upper left corner, not the center; the center lies half the width and
     * height further on.
     */
    double getX();

    double getY();

    double getWidth();

    double getHeight();

    /**
     * Moves the box; its size stays.
     */
    void setLocation(double x, double y);

    void setSize(double width, double height);
}
