package exact.geometry;

/** A point with exact coordinates. */
public class Point2 {
    private final ExactNumber x;
    private final ExactNumber y;

    public Point2(ExactNumber x, ExactNumber y) {
        this.x = x;
        this.y = y;
    }

    public ExactNumber getX() { return x; }

    public ExactNumber getY() { return y; }

    public boolean equals(Object o) {
        // Coordinates compare with equals, not compareTo.
        return o instanceof Point2 && x.equals(((Point2) o).x) && y.equals(((Point2) o).y);
    }

    /**
     * Built from the same two fields as equals, so equal points hash alike.
     */
    public int hashCode() { return 31 * x.hashCode() + y.hashCode(); }

    public String toString() { return "(" + x + ", " + y + ")"; }
}
