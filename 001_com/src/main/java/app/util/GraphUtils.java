package app.util;

import app.base.Provider;

/** Providers made from single objects. */
public final class GraphUtils {

    private GraphUtils() {
    }

    /** A provider that gives the object for every key. */
    public static Provider constant(final Object value) {
        return new ValueMapper() {
            public Object get(Object key) { return value; }
        };
    }

    public static Provider constantProvider(Object value) { return constant(value); }

    public static Provider toProvider(Object value) { return constant(value); }

    public static Provider wrap(Object value) { return constant(value); }

    /** A provider that gives the comparator for every key, as the layouts look comparators up. */
    public static Provider createComparatorProvider(java.util.Comparator comparator) { return constant(comparator); }
}
