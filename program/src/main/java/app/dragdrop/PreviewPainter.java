package app.dragdrop;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;

/** Paints what a drop would add, half transparent. */
final class PreviewPainter {

    private PreviewPainter() {
    }

    static void paintNode(Graphics2D g, NodeComponent node) {
        Composite old = g.getComposite();
        // 0.5 alpha over what is already drawn gives the half transparent preview.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        node.paint(g);
        // Restores the old composite so that what is painted after the preview is opaque again.
        g.setComposite(old);
    }
}
