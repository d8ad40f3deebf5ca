/*
 * Models a one-dimensional grid whose values are index times spacing plus an offset. A direction
 * flag picks lowOffset when true and highOffset when false, and the TimingSample overloads pass
 * the negation of isFlipped as that flag. floorIndex and ceilIndex find the nearest indexes
 * strictly below and strictly above a value. The fit, span and snap methods build on that pair to
 * test whether a range holds a grid value, trim a range to the grid values it holds, or move a
 * value onto a grid value inside a range. A range with an endpoint at plus or minus
 * Double.MAX_VALUE always fits.
 */
package penalty;

/** Regular grid with a spacing and separate offsets for the two directions.
 */
public final class TickGrid {

    private final double lowOffset;
    private final double highOffset;
    private final double divisorConstraint;

    /** Tolerance for floating point comparisons. */
    private static final double MIN_TOLERANCE = 1E-6;

    private static final double UNIT = 1.0;

    /** @param divisorConstraint grid spacing, raised to at least UNIT */
    public TickGrid(double lowOffset, double highOffset, double divisorConstraint) {
        this.lowOffset = lowOffset;
        this.highOffset = highOffset;
        this.divisorConstraint = Math.max(UNIT, divisorConstraint);
    }

    public double getLowOffset() {
        return lowOffset;
    }

    public double getHighOffset() {
        return highOffset;
    }

    public double getSpacing() {
        return divisorConstraint;
    }

    boolean fits(TimingSample sample) {
        return fits(sample.getRange(), !sample.isFlipped());
    }

    /**
     * Takes the grid value strictly below min and steps one spacing up to the first value at or
     * above min. The range fits when that value is at most max. With offset 2 and spacing 10, [25,
     * 45] fits at 32, but [33, 40] does not because 42 exceeds 40.
     */
    boolean fits(Range range, boolean scaleDirection) {
        if (range.getMin() == - Double.MAX_VALUE || range.getMax() == Double.MAX_VALUE) {
            return true;
        }
        int floorIndex = floorIndex(range.getMin(), scaleDirection);
        double first = valueAt(floorIndex, scaleDirection);
        double last = first + divisorConstraint;
        return last <= range.getMax() + MIN_TOLERANCE;
    }

    /**
     * Counts how many halvings of the interval from the grid value below min to the next one are
     * needed before the upper end falls within max, or gives -1 if n halvings are not enough. For
     * [33, 40] with offset 2 and spacing 10, the pair 32, 42 fails, the midpoint 37 becomes the
     * upper end, and 1 is returned when n is at least 1.
     */
    int findFitIndex(Range range, boolean scaleDirection, int n) {
        if (range.getMin() == - Double.MAX_VALUE || range.getMax() == Double.MAX_VALUE) {
            return 0;
        }
        int floorIndex = floorIndex(range.getMin(), scaleDirection);
        double first = valueAt(floorIndex, scaleDirection);
        double last = first + divisorConstraint;
        int i = 0;
        while (i <= n) {
            if (last <= range.getMax() + MIN_TOLERANCE) {
                return i;
            } else {
                // Halve the interval
                i++;
                double next = ( first + last ) / 2.0;
                if (next < range.getMin() - MIN_TOLERANCE) {
                    first = next;
                } else {
                    last = next;
                }
            }
        }
        return -1;
    }

    double valueAt(int index, boolean scaleDirection) {
        // With lowOffset 2 and spacing 10, index 3 maps to 32 in the true direction.
        return index * divisorConstraint + (scaleDirection ? lowOffset : highOffset);
    }

    int floorIndex(double value, boolean scaleDirection) {
        double o = scaleDirection ? lowOffset : highOffset;
        // The tolerance and the check below keep the result strictly under value. For 32 with
        // offset 2 and spacing 10, 3 minus 1E-6 floors to 2 (value 22), while 33 gives 3 (value
        // 32).
        double unclamped = Math.floor((value - o) / divisorConstraint - MIN_TOLERANCE);
        if (valueAt((int)unclamped, scaleDirection) >= value) {
            return (int)(unclamped - 1.0);
        } else {
            return (int)unclamped;
        }
    }

    int ceilIndex(double value, boolean scaleDirection) {
        double o = scaleDirection ? lowOffset : highOffset;
        // Mirror of floorIndex, giving the first index strictly above value: 32 yields 4 (value
        // 42).
        double unclamped = Math.ceil((value - o) / divisorConstraint + MIN_TOLERANCE);
        if (valueAt((int)unclamped, scaleDirection) <= value) {
            return (int)(unclamped + 1.0);
        } else {
            return (int)unclamped;
        }
    }

    /**
     * Keeps the source and flip state but replaces the range with the span of grid values inside
     * it, or returns null when no grid value lies inside.
     */
    TimingSample alignSample(TimingSample sample) {
        Range span = indexSpan(sample.getRange(), !sample.isFlipped());
        if (span != null) {
            return new TimingSample(span, sample.getSource(), sample.isFlipped());
        } else {
            return null;
        }
    }

    /**
     * Steps one index in from each strict neighbour, so the span covers the grid values within e,
     * endpoints included. With offset 2 and spacing 10, [25, 45] gives [32, 42] and [33, 40] gives
     * null.
     */
    Range indexSpan(Range e, boolean scaleDirection) {
        int unclamped_s = floorIndex(e.getMin(), scaleDirection) + 1;
        int unclamped_e = ceilIndex(e.getMax(), scaleDirection) - 1;
        if (unclamped_e >= unclamped_s) {
            return new Range(valueAt(unclamped_s, scaleDirection), valueAt(unclamped_e, scaleDirection));
        } else {
            return null;
        }
    }

    double snap(double value, Range r, boolean scaleDirection) {
        return snapWithin(value, r, scaleDirection, 0);
    }

    /**
     * Gives positive infinity when r holds no grid value even after maxSteps halvings. Otherwise
     * it clamps the value into r and brackets it between neighbouring grid values, then bisects
     * that bracket maxSteps times towards it. It picks the lower end when that end is nearer the
     * original value and inside r, or when the upper end lies outside r and the lower end is
     * closer to r. In every other case it picks the upper end.
     */
    double snapWithin(double value, Range r, boolean scaleDirection, int maxSteps) {
        if (findFitIndex(r, scaleDirection, maxSteps) < 0) {
            return Double.POSITIVE_INFINITY;
        }
        double clamped = r.clamp(value);
        int floorIndex = floorIndex(clamped, scaleDirection);
        double first = valueAt(floorIndex, scaleDirection);
        double last = first + divisorConstraint;

        int i; for (i = 0; i < maxSteps; i++) {
            // Bisect towards the clamped value
            double next = ( first + last ) / 2.0;
            int cmp = (next > clamped) ? 1 : (next == clamped) ? 0 : -1;
            if (cmp >= 0) {
                last = next;
            } else {
                first = next;
            }
        }

        double firstDiff = Math.abs(first - value);
        double lastDiff = Math.abs(last - value);

        boolean firstCloser = firstDiff <= lastDiff;
        double range = r.distanceToValue(first);
        double rangeLast = r.distanceToValue(last);

        // With offset 2, spacing 10, no steps and r [25, 45], value 36 gives 32 and value 38 gives
        // 42.
        if ((firstCloser && range < MIN_TOLERANCE) ||
            (rangeLast > MIN_TOLERANCE && range < rangeLast)) {
            return first;
        } else {
            return last;
        }
    }

    double snapTo(double value, TimingSample sample) {
        return snap(value, sample.getRange(), !sample.isFlipped());
    }

    public String toString() {
        return new StringBuffer().append("Grid[(").append(lowOffset).append(";").append(highOffset).append("); ").append(divisorConstraint).append("]").toString();
    }

    /** Distance from the value to its snapped position, or infinity if no grid position fits. */
    double distanceTo(double value, TimingSample sample) {
        // A value of 36 that snaps to 32 gives a distance of 4.
        double pos = snapTo(value, sample);
        if (pos == Double.POSITIVE_INFINITY) {
            return Double.POSITIVE_INFINITY;
        } else {
            return Math.abs(value - pos);
        }
    }

}
