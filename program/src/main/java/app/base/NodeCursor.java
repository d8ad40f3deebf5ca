package app.base;

/** A cursor over nodes. */
public interface NodeCursor extends Cursor2 {

    Node2 current();

    default Node2 node() { return current(); }

    default Node2 currentNode() { return current(); }

    /**
     * Returns the node the cursor stood on, then moves the cursor one step on.
     */
    default Node2 next() {
        Node2 v = current();
        advance();
        return v;
    }
}
