package app.geom;

/**
 * An object with axis-parallel bounds, as PairSorter sorts them. Implementations give the bounds
 * under one of the three names; the other two read through it.
 */
public interface Bounded {

    default Rect bounds() { return getBounds(); }

    default Rect getBounds() { return getBoundingRect(); }

    /**
     * An implementation must override at least one of the three so that these defaults end.
     */
    default Rect getBoundingRect() { return bounds(); }
}
