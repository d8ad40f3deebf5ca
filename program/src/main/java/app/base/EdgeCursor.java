package app.base;

/** A cursor over edges. */
public interface EdgeCursor extends Cursor2 {

    Edge current();

    default Edge edge() { return current(); }

    default Edge key() { return current(); }

    /**
     * Narrows the result to Edge, with the same read-then-advance order.
     */
    default Edge next() {
        Edge e = current();
        advance();
        return e;
    }
}
