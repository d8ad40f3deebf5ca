package app.geom;

import app.base.Cursor2;

/** A cursor over an array of points or segments, both ways. */
abstract class GeomCursor implements Cursor2 {
    private final Object[] items;
    /**
     * The position starts at 0.
     */
    private int pos;

    GeomCursor(Object[] items) {
        this.items = items;
    }

    public Object current() { return hasNext() ? items[pos] : null; }

    public boolean hasNext() { return pos >= 0 && pos < items.length; }

    public void advance() { pos++; }

    /**
     * Stepping back past the start gives -1; after that hasNext is false and current is null.
     */
    public void prev() { pos--; }

    public void reset() { pos = 0; }

    /**
     * On an empty array this leaves the position at -1.
     */
    public void toLast() { pos = items.length - 1; }

    public int size() { return items.length; }
}
