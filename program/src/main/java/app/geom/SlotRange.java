package app.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline of one side of a shape over a range: the value at the base, and the sloped pieces
 * that replace it, each from its start (where it has its start value) to its end.
 */
public class SlotRange {
    public final double min;
    public final double max;
    public final double value;
    /** The pieces, each {from, to, value at from, slope}. */
    public final List<double[]> segments = new ArrayList<>();

    public SlotRange(double min, double max, double value) {
        this.min = min;
        this.max = max;
        this.value = value;
    }

    /**
     * Kept in the order added. Nothing checks that the pieces are ordered, disjoint, or inside min
     * and max.
     */
    public void addSegment(double from, double to, double startValue, double slope) {
        segments.add(new double[] {from, to, startValue, slope});
    }
}
