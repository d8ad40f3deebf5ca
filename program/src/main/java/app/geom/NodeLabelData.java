package app.geom;

/** An immutable size: a width and a height. */
public class NodeLabelData {
    /**
     * Nothing checks the values: a negative or NaN size is kept as given.
     */
    public final double width;
    public final double height;

    public NodeLabelData(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() { return width; }

    public double getHeight() { return height; }

    public String toString() { return width + " x " + height; }
}
