package app.dragdrop;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** An editor with a grid and a visible part of the world (its graph's coordinates). */
public interface GridEditor extends Editor {

    /**
     * The distance between grid lines, in world units.
     */
    double getGridSpacing();

    /** The world point shown at the upper left corner. */
    Point2D getViewLocation();

    /** The part of the world that is shown. */
    Rectangle2D getVisibleRect();

    /** A hit test at the world point (x, y) for the kinds in the mask (bit {@code 1 << GraphElement.NODE} …). */
    GraphElement layoutAt(double x, double y, int kinds, boolean firstOnly);
}
