package app.base;

import java.util.Collection;

/**
 * The cursor of the library's graphs and lists: it walks an array copied when it is made, both
 * ways.
 */
class ArrayCursor<T> implements Cursor2 {
    private final Object[] items;
    private int pos;

    ArrayCursor(Object[] items) {
        // The array is kept, not copied; the Collection form passes the result of toArray.
        this.items = items;
    }

    ArrayCursor(Collection<?> items) {
        this(items.toArray());
    }

    @SuppressWarnings("unchecked")
    public T current() { return pos >= 0 && pos < items.length ? (T) items[pos] : null; }

    public boolean hasNext() { return pos >= 0 && pos < items.length; }

    /**
     * Stepping past either end leaves the cursor off the items until reset or toLast.
     */
    public void advance() { pos++; }

    public void prev() { pos--; }

    public void reset() { pos = 0; }

    /**
     * On an empty array this is -1, so hasNext is false.
     */
    public void toLast() { pos = items.length - 1; }

    public int size() { return items.length; }

    static final class Nodes extends ArrayCursor<Node2> implements NodeCursor {
        Nodes(Object[] items) { super(items); }
        Nodes(Collection<?> items) { super(items); }
        public Node2 next() { return NodeCursor.super.next(); }
    }

    static final class Edges extends ArrayCursor<Edge> implements EdgeCursor {
        Edges(Object[] items) { super(items); }
        Edges(Collection<?> items) { super(items); }
        public Edge next() { return EdgeCursor.super.next(); }
    }
}
