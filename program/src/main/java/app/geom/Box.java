package app.geom;

/** A box of a fixed size that is moved about by its location. */
public class Box {
    /**
     * Width and height are fixed at construction. Only the location changes.
     */
    public final double width;
    public final double height;
    private double x;
    private double y;

    public Box(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Where the box now stands. */
    public Point2D2 getDimensions() { return new Point2D2(x, y); }
}
