package app.util;

import java.util.Comparator;
import java.util.List;

/** Comparison helpers. */
public final class Comparators {

    /** Marks comparators that define an order of layout elements. */
    public interface Ordering {
    }

    private Comparators() {
    }

    /**
     * The result is the same as DoubleCompare.compare, including NaN counting as equal to
     * anything.
     */
    public static int compare(double a, double b) { return DoubleCompare.compare(a, b); }

    public static int compare(long a, long b) { return Long.compare(a, b); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(List items, Comparator comparator) { items.sort(comparator); }
}
