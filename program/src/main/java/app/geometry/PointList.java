package app.geometry;

import app.geom.PointIterator;

/** A sequence of points that can be walked with a cursor. */
public interface PointList {

    /**
     * Gives a cursor for walking this list's points in order.
     */
    PointIterator cursor();
}
