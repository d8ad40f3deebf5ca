package app.graph.base;

import app.base.BendList;
import app.base.Cursor2;

/** A sequence that grows and shrinks at both ends, such as the points of an edge path. */
public class ObjectDeque extends BendList {

    public ObjectDeque() {
    }

    public ObjectDeque(Cursor2 items) {
        super(items);
    }

    /**
     * The same count as size, under the name its callers use.
     */
    public int length() { return size(); }
}
