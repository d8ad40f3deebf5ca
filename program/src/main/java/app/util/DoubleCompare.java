package app.util;

import app.base.Provider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Three-way comparison of numbers, and stable sorting where a null comparator means natural order. */
public final class DoubleCompare {

    /** Marks objects that layouts place in a sequence. */
    public interface Placeable {
    }

    private DoubleCompare() {
    }

    /**
     * NaN compares equal to every number, and -0.0 equals 0.0, unlike Double.compare. For example,
     * compare(NaN, 1) is 0.
     */
    public static int compare(double a, double b) { return a < b ? -1 : a > b ? 1 : 0; }

    public static int compare(long a, long b) { return Long.compare(a, b); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(Object[] items, Comparator comparator) { Arrays.sort(items, comparator); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(Object[] items, int from, int to, Comparator comparator) {
        // The range runs from "from", inclusive, to "to", exclusive.
        Arrays.sort(items, from, to, comparator);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(List items, Comparator comparator) { items.sort(comparator); }

    /** Orders keys by the double values the provider gives them, smallest first. */
    public static Comparator<Object> comparatorFor(Provider values) {
        // The values are read at each comparison, so they must not change while a sort runs.
        return (a, b) -> compare(values.getDouble(a), values.getDouble(b));
    }

    public static Comparator<Object> comparing(Provider values) { return comparatorFor(values); }
}
