package com.zendeno.frontend.common.ui.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The percentage bar beside a node icon: filled as far as the bar width says, never past its
 * frame, and exported as an image the page refers to.
 */
class BaseIconRendererTest {

    /**
     * The width can be changed between paints, to check a bar inside the frame and one wider than
     * it.
     */
    static class Bar extends BaseIconRenderer {
        int width;

        Bar(int width) {
            this.width = width;
        }

        @Override
        protected int getBarWidth() {
            return width;
        }
    }

    @Test
    void fillsTheBarWidthWithinItsFrameAndExportsItAsAnImage(@TempDir Path dir) throws Exception {
        Bar bar = new Bar(20);
        // The icon is MAX_WIDTH wide whatever the bar width is.
        assertEquals(BaseIconRenderer.MAX_WIDTH, bar.getIconWidth());

        // A new ARGB image is all 0 (transparent), so a pixel still 0 was never painted.
        BufferedImage image = new BufferedImage(bar.getIconWidth(), bar.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        bar.paintIcon(null, image.getGraphics(), 0, 0);
        int middle = bar.getIconHeight() / 2;
        // The bar is 20 wide, so x 10 lies inside it and x 30 past it.
        assertTrue(image.getRGB(10, middle) != 0, "filled inside the bar width");
        assertEquals(0, image.getRGB(30, middle), "empty past the bar width");

        bar.width = 500;
        // 500 is wider than the frame. The image is 10 pixels wider than the icon, so paint past
        // the frame would show at iconWidth + 5.
        BufferedImage full = new BufferedImage(bar.getIconWidth() + 10, bar.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        bar.paintIcon(null, full.getGraphics(), 0, 0);
        assertEquals(0, full.getRGB(bar.getIconWidth() + 5, middle), "nothing drawn past the frame");

        StringWriter html = new StringWriter();
        bar.exportHtml(new PrintWriter(html, true), dir.toFile());
        String tag = html.toString();
        // Takes the file name from the tag's src attribute; (?s) lets the match run across line
        // breaks.
        String name = tag.replaceFirst("(?s).*src=\"([^\"]+)\".*", "$1");
        BufferedImage written = ImageIO.read(new File(dir.toFile(), name));
        assertEquals(bar.getIconWidth(), written.getWidth());
    }
}
