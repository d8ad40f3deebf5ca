package com.welneria.framework.gui;

import com.welneria.framework.util.HtmlExport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * The mark of a position on a time line: a vertical line in its color, solid or dashed, on a
 * background color (null: none). In an HTML export it is an image written beside the page.
 */
public class ColorMarker implements Icon {
    private static final int WIDTH = 7;
    private static final int HEIGHT = 14;
    private static final int DASH = 3;

    private final Color color;
    private final Color background;
    private boolean dashed;

    public ColorMarker(Color color, Color background) {
        this.color = color;
        this.background = background;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(x, y, WIDTH, HEIGHT);
        }
        g.setColor(color);
        // When dashed, the step is 6 pixels: 3 painted, 3 left blank. Otherwise the step is
        // HEIGHT, so one pass paints the whole line. Dashed tops are 0, 6 and 12.
        for (int top = 0; top < HEIGHT; top += dashed ? 2 * DASH : HEIGHT) {
            // The line is 3 pixels wide, centered at WIDTH / 2 = 3, so it covers x+2 to x+4. The
            // last dash is cut to fit: min(3, 14 - 12) = 2.
            g.fillRect(x + WIDTH / 2 - 1, y + top, 3, Math.min(dashed ? DASH : HEIGHT, HEIGHT - top));
        }
    }

    public int getIconWidth() {
        return WIDTH;
    }

    public int getIconHeight() {
        return HEIGHT;
    }

    /** Writes the marker's image into the directory (once for each look) and its image tag to the page. */
    public void write(PrintWriter out, File directory) {
        // The name holds color, dash and background, so each look gets one file and markers that
        // look alike share it.
        String name = "marker_" + HtmlExport.toHex(color).replace("#", "") + (dashed ? "_dashed" : "")
                + (background == null ? "" : "_" + HtmlExport.toHex(background).replace("#", "")) + ".png";
        File file = new File(directory, HtmlExport.imagePath(name));
        // An existing file is reused as it is, not painted again.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // The component argument is not used by paintIcon, so null is passed.
            paintIcon(null, g, 0, 0);
            g.dispose();
            try {
                ImageIO.write(image, "png", file);
            } catch (IOException e) {
                // Wrapped because write declares no checked exceptions.
                throw new UncheckedIOException(e);
            }
        }
        HtmlExport.writeImageTag(out, name, WIDTH, HEIGHT, true);
    }
}
