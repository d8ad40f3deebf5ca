package com.welneria.framework.gui.tooltip;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import com.jidesoft.tooltip.BalloonShape;

/**
 * The outline of a {@link TooltipBalloon}: a box with corners of the given radius (0: square) and a
 * pointer at its top left. The transparency ratio is how far the balloon lets what lies below show
 * through: 0 is opaque.
 */
public class TooltipBalloonShape extends BalloonShape {
    private int cornerRadius;
    private double transparencyRatio;

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * The ratio is expected in 0..1: 0 keeps the colour's alpha, and 1 makes it fully clear.
     */
    public void setTransparencyRatio(double transparencyRatio) {
        this.transparencyRatio = transparencyRatio;
    }

    @Override
    public Color getFillColor(Color background) {
        // For example, alpha 255 with ratio 0.2 gives round(204.0), which is 204.
        return new Color(background.getRed(), background.getGreen(), background.getBlue(),
                (int) Math.round(background.getAlpha() * (1 - transparencyRatio)));
    }

    @Override
    public Shape createShape(Dimension size) {
        // The box starts POINTER below the top to leave room for the pointer. One pixel is kept
        // free at the right and bottom so the outline stays inside the size.
        Area area = new Area(new RoundRectangle2D.Double(0, POINTER, size.width - 1, size.height - POINTER - 1, cornerRadius, cornerRadius));
        // The pointer spans POINTER to 3 * POINTER with its tip at the top. Its base lies one
        // pixel inside the box so the two areas join without a gap.
        area.add(new Area(new Polygon(new int[] {POINTER, 2 * POINTER, 3 * POINTER}, new int[] {POINTER + 1, 0, POINTER + 1}, 3)));
        return area;
    }
}
