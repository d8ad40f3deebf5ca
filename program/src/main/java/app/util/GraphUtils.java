package app.util;

import app.base.Provider;
import app.geom.Rect;

import java.awt.geom.Rectangle2D;

/** Providers made from single objects, and rectangles. */
public final class GraphUtils {

    private GraphUtils() {
    }

    /** A provider that gives the object for every key. */
    public static Provider constant(final Object value) {
        // Only get is overridden, so ValueMapper derives the other getters from the value, such as
        // getInt for a Number.
        return new ValueMapper() {
            public Object get(Object key) { return value; }
        };
    }

    public static Provider constantProvider(Object value) { return constant(value); }

    public static Provider toProvider(Object value) { return constant(value); }

    public static Provider wrap(Object value) { return constant(value); }

    /** A provider that gives the comparator for every key, as the layouts look comparators up. */
    public static Provider createComparatorProvider(java.util.Comparator comparator) { return constant(comparator); }

    /** The rectangle as a {@link Rect}. */
    public static Rect createRectangle(Rectangle2D r) { return new Rect(r.getX(), r.getY(), r.getWidth(), r.getHeight()); }

    /** The smallest rectangle that holds all given rectangles (null entries are skipped); null if there are none. */
    public static Rect union(Rectangle2D[] rects) {
        // An empty array, or one holding only nulls, leaves this null, and the result is null.
        Rectangle2D u = null;
        for (Rectangle2D r : rects) {
            if (r == null) continue;
            // Cloned so that add grows the copy and not the caller's first rectangle.
            if (u == null) u = (Rectangle2D) r.clone(); else u.add(r);
        }
        return u == null ? null : createRectangle(u);
    }
}
