package com.jidesoft.tooltip;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

/**
 * Stand-in for the commercial JIDE balloon shape (jide-oss lacks it): the outline of a
 * {@link BalloonTip}, here a rounded box with a pointer at its top left; subclasses draw others.
 */
public class BalloonShape {
    protected static final int POINTER = 8;

    /** The outline for a balloon of the given size. */
    public Shape createShape(Dimension size) {
        Area area = new Area(new RoundRectangle2D.Double(0, POINTER, size.width - 1, size.height - POINTER - 1, 10, 10));
        area.add(new Area(new Polygon(new int[] {POINTER, 2 * POINTER, 3 * POINTER}, new int[] {POINTER + 1, 0, POINTER + 1}, 3)));
        return area;
    }

    /** The color the balloon is filled with, for its background color. */
    public Color getFillColor(Color background) {
        return background;
    }

    /** The room between the outline's box and the contents. */
    public Insets getInsets() {
        return new Insets(POINTER + 4, 6, 4, 6);
    }

    /** The point of the balloon that points at the target. */
    public Point getHotSpot(Dimension size) {
        return new Point(2 * POINTER, 0);
    }
}
