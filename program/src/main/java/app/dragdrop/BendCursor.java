package app.dragdrop;

import app.base.Cursor2;

import java.util.Collection;

/** A cursor over bends; like the library's other cursors it walks a copy taken when it is made. */
public class BendCursor implements Cursor2 {
    private final Object[] bends;
    private int pos;

    public BendCursor(Collection<?> bends) {
        // A copy is taken here, so later changes to the collection are not seen.
        this.bends = bends.toArray();
    }

    public Bend bend() { return (Bend) current(); }

    /**
     * Once prev() goes below 0 or advance() passes the end, current() is null and hasNext() is
     * false.
     */
    public Object current() { return pos >= 0 && pos < bends.length ? bends[pos] : null; }

    public boolean hasNext() { return pos >= 0 && pos < bends.length; }

    public void advance() { pos++; }

    public void prev() { pos--; }

    public void reset() { pos = 0; }

    /**
     * On an empty cursor this gives -1, so hasNext() is false.
     */
    public void toLast() { pos = bends.length - 1; }

    public int size() { return bends.length; }
}
