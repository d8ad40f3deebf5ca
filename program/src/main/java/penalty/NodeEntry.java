/*
 * Pairs a bounding rectangle with any laid-out object; both references are fixed at construction,
 * and neither is checked for null.
 */
package penalty;

import app.geom.Rect;

/** Bounds of a laid-out object. */
public class NodeEntry {

    final Rect bounds;
    final Object value;

    public NodeEntry(Rect bounds, Object value) {
        this.bounds = bounds; this.value = value;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * The value can be any type, so callers test it before use.
     */
    public Object getValue() {
        return value;
    }
}
