package app.base;

/**
 * A position in a sequence of objects. A cursor is either on an element (ok) or past the end. The
 * library's cursors work on a copy of the sequence taken when they are created, so a caller may
 * change the graph or list while it walks.
 */
public interface Cursor2 {

    /** The element the cursor is on, null when it is past the end. */
    Object current();

    /** True while the cursor is on an element. */
    boolean hasNext();

    /** Moves to the following element. */
    void advance();

    /** Moves back to the first element. */
    void reset();

    default boolean ok() { return hasNext(); }

    default boolean valid() { return hasNext(); }

    default boolean isValid() { return hasNext(); }

    default boolean hasCurrent() { return hasNext(); }

    default boolean hasMore() { return hasNext(); }

    default Object value() { return current(); }

    /** Returns the element the cursor is on and moves to the following one. */
    default Object next() {
        // current() is read before advance(), so the element returned is the one the cursor was
        // on. Past the end this gives null and advance() still runs.
        Object o = current();
        advance();
        return o;
    }

    default void toFirst() { reset(); }

    /**
     * These defaults only support forward walks. A cursor that can step back, jump to the end or
     * count must override them.
     */
    default void prev() { throw new UnsupportedOperationException(); }

    default void toLast() { throw new UnsupportedOperationException(); }

    default int size() { throw new UnsupportedOperationException(); }
}
