package app.base;

/**
 * A cell of a {@link BendList}: it holds one element and links to its neighbours. next and prev
 * give null at the ends.
 */
public class ListCursor {
    Object value;
    ListCursor prev;
    ListCursor next;
    BendList owner;

    /**
     * Only code in app.base can create cells.
     */
    ListCursor(Object value) {
        this.value = value;
    }

    public Object current() { return value; }

    public Object value() { return value; }

    public Object getValue() { return value; }

    public Object getInfo() { return value; }

    public Object getData() { return value; }

    /**
     * Replaces the element in place; the cell keeps its position and links.
     */
    public void setValue(Object value) { this.value = value; }

    public void setInfo(Object value) { this.value = value; }

    /**
     * null at the last cell, as prev() is at the first.
     */
    public ListCursor next() { return next; }

    public ListCursor succ() { return next; }

    public ListCursor successor() { return next; }

    public ListCursor prev() { return prev; }

    public ListCursor pred() { return prev; }

    public String toString() { return String.valueOf(value); }
}
