package app.base;

/** A cursor over edges; b, d and h are the short names some callers use for next, ok and edge. */
public interface EdgeCursor extends Cursor2 {

    Edge current();

    default Edge edge() { return current(); }

    default Edge h() { return current(); }

    default Edge key() { return current(); }

    default boolean d() { return ok(); }

    default void b() { advance(); }

    default Edge next() {
        Edge e = current();
        advance();
        return e;
    }
}
