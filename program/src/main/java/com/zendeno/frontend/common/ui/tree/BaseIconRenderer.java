package com.zendeno.frontend.common.ui.tree;

import com.welneria.framework.export.Exportable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The percentage bar drawn beside a tree node's icon: as wide as the subclass's
 * {@link #getBarWidth()} (at most {@link #MAX_WIDTH} pixels), on a frame of the full width. An HTML
 * export writes it as an image beside the page.
 */
public abstract class BaseIconRenderer implements Icon, Exportable {
    /**
     * The most getWidth may return for the icon; the filled part is clipped to the icon's width.
     */
    public static final int MAX_WIDTH = 50;
    private static final int HEIGHT = 16;
    private static final int BAR_HEIGHT = 8;
    private static final Color BAR_COLOR = new Color(0x7A, 0x9E, 0xD8);
    private static final Color FRAME_COLOR = new Color(0xB0, 0xB0, 0xB0);

    /** The bar as the legend shows it. */
    protected static final Icon barIcon = createBarIcon();

    private static int exportCount;

    /** The width of the filled part of the bar in pixels. */
    protected abstract int getBarWidth();

    /** The width the icon takes when it may take up to the given width. */
    protected int getWidth(int maxWidth) {
        return maxWidth;
    }

    @Override
    public int getIconWidth() {
        return getWidth(MAX_WIDTH);
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int width = getIconWidth();
        // Centres the bar vertically: (16 - 8) / 2 = 4, so it covers pixel rows 4 to 11.
        int top = y + (HEIGHT - BAR_HEIGHT) / 2;
        // Clamps the filled part to 0..width: with a width of 50, a bar width of 70 draws 50 and
        // -3 draws 0.
        int filled = Math.max(0, Math.min(getBarWidth(), width));
        g.setColor(BAR_COLOR);
        g.fillRect(x, top, filled, BAR_HEIGHT);
        // A zero width draws no frame; width - 1 keeps the frame's right edge inside the icon.
        if (width > 0) {
            g.setColor(FRAME_COLOR);
            g.drawRect(x, top, width - 1, BAR_HEIGHT - 1);
        }
    }

    @Override
    public void export(PrintWriter out, File directory) {
        exportHtml(out, directory);
    }

    /** Writes the icon as an image in the directory and its tag to the page. */
    public void exportHtml(PrintWriter writer, File baseDir) {
        exportIcon(this, writer, baseDir);
    }

    /** Writes an icon as a PNG file in the directory and an img tag for it. */
    protected void exportIcon(Icon icon, PrintWriter writer, File baseDir) {
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        // An empty icon writes no file and no tag, since a BufferedImage cannot have a zero size.
        if (width <= 0 || height <= 0) {
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        // Painted with a null component, so the icons exported here must not need one.
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        // One counter for all renderers in the process gives distinct files in a directory:
        // treeicon1.png, treeicon2.png, and so on.
        String name = "treeicon" + nextExportNumber() + ".png";
        try {
            ImageIO.write(image, "png", new File(baseDir, name));
            // The tag is written only after the file was written.
            writer.print("<img src=\"" + name + "\" width=\"" + width + "\" height=\"" + height + "\" alt=\"\">");
        } catch (IOException e) {
            // When writing fails, the page gets no tag, and the export goes on.
            System.err.println("Could not write " + name + ": " + e.getMessage());
        }
    }

    /**
     * Synchronized, so concurrent exports never get the same number.
     */
    private static synchronized int nextExportNumber() {
        return ++exportCount;
    }

    private static Icon createBarIcon() {
        // The legend's bar is 16 pixels wide, fully filled and without a frame.
        BufferedImage image = new BufferedImage(16, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(BAR_COLOR);
        g.fillRect(0, (HEIGHT - BAR_HEIGHT) / 2, 16, BAR_HEIGHT);
        g.dispose();
        return new ImageIcon(image);
    }
}
