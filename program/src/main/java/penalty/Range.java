/*
 * Immutable closed interval of doubles whose endpoints are ordered on construction. It offers
 * distance, containment, clamping and overlap tests, plus static set operations. The tolerance
 * variants take an explicit limit, and the short forms use 1E-6 or 0. equals compares endpoint bit
 * patterns, so it is exact rather than tolerant.
 */
package penalty;

import app.geom.Rect;

public class Range {

    private final double min;
    private final double max;

    /**
     * Either argument order works: Range(5, 2) and Range(2, 5) both hold [2, 5].
     */
    public Range(double a, double b) {
        min = Math.min(a, b);
        max = Math.max(a, b);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getCenter() {
        return 0.5*(min + max);
    }

    public boolean contains(double v) {
        return (v >= min) && (v <= max);
    }

    public double getLength() {
        return max - min;
    }

    public boolean overlaps(Range r) {
        return overlapsWithin(r, 0);
    }

    /**
     * True when the ranges share at least limit: [0, 10] and [8, 20] pass with limit 2 but not
     * with 3. Touching ranges pass with limit 0, and a negative limit allows a gap.
     */
    public boolean overlapsWithin(Range r, double limit) {
        return min + limit <= r.max && max - limit >= r.min;
    }

    public double distanceToValue(double v) {
        if (v < min) {
            return min - v;
        } else if (v > max) {
            return v - max;
        } else { /* v in [min; max] */
            return 0;
        }
    }

    /**
     * Gives the gap between the ranges, or 0 when they overlap or touch. For example, [0, 2] and
     * [5, 9] are 3 apart.
     */
    public double distanceToRange(Range r) {
        if (max < r.min) {
            return r.min - max;
        } else if (min > r.max) {
            return min - r.max;
        } else { /* this, r overlapping */
            return 0;
        }
    }

    public boolean nearlyContains(Range r) {
        return containsWithin(r, 1E-6);
    }

    /**
     * Checks that this range lies inside r widened by limit at both ends. For example, [1, 4]
     * against r [1.5, 4] passes with limit 0.5.
     */
    public boolean containsWithin(Range r, double limit) {
        return r.min - limit <= min && r.max + limit >= max;
    }

    public double clamp(double v) {
        if (v < min) {
            return min;
        } else if (v > max) {
            return max;
        } else {
            return v;
        }
    }

    public boolean isBelow(Range r) {
        return max < r.min;
    }

    public boolean isAbove(Range r) {
        return min > r.max;
    }

    public String toString() {
        return new StringBuffer().
            append("[").append(min).append(", ").append(max).append("]").
            toString();
    }

    public boolean approxEquals(Range r) {
        return approxEqualsWithin(r, 1E-6);
    }

    /**
     * Both endpoints must differ by strictly less than limit.
     */
    public boolean approxEqualsWithin(Range r, double limit) {
        return (Math.abs(min - r.min) < limit) && (Math.abs(max - r.max) < limit);
    }

    /**
     * Disjoint ranges give null. Ranges that only touch give a zero-length range at the shared
     * point.
     */
    public static Range intersect(Range a, Range b) {
        if (! a.overlaps(b)) {
            return null;
        } else {
            return new Range(Math.max(a.min, b.min), Math.min(a.max, b.max));
        }
    }

    public static Range union(Range a, Range b) {
        return new Range(Math.min(a.min, b.min), Math.max(a.max, b.max));
    }

    /**
     * Grows r just enough to include v: [2, 5] extended to 8 gives [2, 8].
     */
    public static Range extendTo(Range r, double v) {
        return new Range(Math.min(r.min, v), Math.max(r.max, v));
    }

    public static Range overlapOf(Range r1, Range r2) {
        double high = Math.min(r1.max, r2.max);
        double low  = Math.max(r1.min, r2.min);
        if (high > low) {
            return null;
        } else {
            return new Range(high, low);
        }
    }

    public static Rect toRect(Range x, Range y) {
        return new Rect(x.min, y.min, x.getLength(), y.getLength());
    }

    /**
     * Endpoints are compared through compareDoubles, so 0.0 and -0.0 differ while NaN equals NaN.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        final Range range = (Range) other;

        if (compareDoubles(range.max, max) != 0) return false;

        if (compareDoubles(range.min, min) != 0) return false;

        return true;
    }

    public int hashCode() {
        long temp;
        // Both zeros hash to 0 because -0.0 != +0.0 is false, so equal ranges still hash alike.
        temp = min != +0.0d ? Double.doubleToLongBits(min) : 0L;
        int result = (int) (temp ^ (temp >>> 32));
        temp = max != +0.0d ? Double.doubleToLongBits(max) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Orders numerically and falls back to the raw bit patterns when neither value is greater.
     * This separates the signed zeros and makes NaN equal to itself.
     */
    private static int compareDoubles(double v1, double v2) {
        int r;
        if (v1 > v2) {
            r = 1;
        } else if (v1 < v2) {
            r = -1;
        } else {
            long bits1 = Double.doubleToLongBits(v1);
            long bits2 = Double.doubleToLongBits(v2);
            r = bits1 == bits2 ? 0 : (bits1 > bits2 ? 1 : -1);
        }
        return r;
    }


}
