package com.welneria.framework.gui.quicksearch;

import java.awt.Point;

/** A table that tells whether a point lies on one of its rows. */
public interface PointAwareTable {
    boolean containsPoint(Point point);
}
