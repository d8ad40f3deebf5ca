package penalty;

/**
 * An axis-parallel interval: a range along one axis at a fixed coordinate of the other. A vertical
 * (flipped) sample spans y values at x = its fixed coordinate, a horizontal one x values at y.
 */
public class TimingSample {
    private final Range range;
    private final double fixed;
    private final boolean vertical;

    /**
     * min and max become the Range. vertical chooses the axis the range runs along, and fixed is
     * the coordinate of the other axis.
     */
    public TimingSample(double min, double max, double fixed, boolean vertical) {
        this(new Range(min, max), fixed, vertical);
    }

    public TimingSample(Range range, double fixed, boolean vertical) {
        this.range = range;
        this.fixed = fixed;
        this.vertical = vertical;
    }

    public Range getRange() { return range; }

    /** The fixed coordinate. */
    public double getSource() { return fixed; }

    /** The fixed coordinate, the distance from the axis across. */
    public double getDistance() { return fixed; }

    /**
     * True for a vertical sample. isHorizontal, isForward and this always disagree.
     */
    public boolean isFlipped() { return vertical; }

    public boolean isHorizontal() { return !vertical; }

    /** Whether the sample runs toward growing coordinates: a horizontal one. */
    public boolean isForward() { return !vertical; }

    public String toString() {
        // Prints the orientation, the range, then the fixed coordinate, as V[min..max @ fixed].
        return (vertical ? "V[" : "H[") + range.getMin() + ".." + range.getMax() + " @ " + fixed + "]";
    }
}
