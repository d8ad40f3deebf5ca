package com.welneria.framework.gui.links;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import com.welneria.framework.gui.hyperlink.HyperlinkNode;
import com.welneria.framework.gui.hyperlink.HyperlinkPart;

/**
 * Makes the links in the labels of a tree's nodes clickable: a click on the characters of a link
 * (a {@link HyperlinkPart} of a {@link HyperlinkNode} or a {@link LinkRegionProvider}), as the
 * tree's renderer draws the label, tells the listener.
 */
public class LinkSupport {
    private LinkSupport() {
    }

    public static void addLinkListener(final JTree tree, final LinkListener listener) {
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The path is null where the click misses every row, so such clicks report
                // nothing.
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                HyperlinkPart part = path == null ? null : findPart(tree, path, e.getX());
                if (part != null) {
                    // The event carries the tree, the link's action and the clicked node.
                    listener.linkClicked(new LinkEvent(tree, part.getAction(), path.getLastPathComponent()));
                }
            }
        });
    }

    /** The link of the node under the x position of the tree, or null. */
    static HyperlinkPart findPart(JTree tree, TreePath path, int x) {
        Object node = path.getLastPathComponent();
        // A node that is both kinds uses its hyperlinks, not its link regions.
        List<? extends HyperlinkPart> parts = node instanceof HyperlinkNode ? ((HyperlinkNode) node).getHyperlinks()
                : node instanceof LinkRegionProvider ? ((LinkRegionProvider) node).getLinkRegions() : null;
        if (parts == null || parts.isEmpty()) {
            return null;
        }
        int row = tree.getRowForPath(path);
        // The renderer is asked as for painting, with no focus, so the text, icon and font match
        // what the row shows.
        Component renderer = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, tree.isRowSelected(row),
                tree.isExpanded(row), tree.getModel().isLeaf(node), row, false);
        if (!(renderer instanceof JLabel)) {
            return null;
        }
        JLabel label = (JLabel) renderer;
        Rectangle bounds = tree.getPathBounds(path);
        Insets insets = label.getInsets();
        Icon icon = label.getIcon();
        // The offset is the click's distance from the start of the label text. With bounds.x 20,
        // insets.left 2, a 16 pixel icon and a gap of 4, a click at x 50 gives offset 8.
        int offset = x - bounds.x - insets.left - (icon == null ? 0 : icon.getIconWidth() + label.getIconTextGap());
        FontMetrics metrics = label.getFontMetrics(label.getFont());
        String text = label.getText();
        int width = 0;
        // Character widths are summed until one passes the offset. A click left of the text
        // (negative offset) lands on character 0. A click past the text's end finds nothing.
        for (int i = 0; i < text.length(); i++) {
            width += metrics.charWidth(text.charAt(i));
            if (offset < width) {
                for (HyperlinkPart part : parts) {
                    if (part.contains(i)) {
                        return part;
                    }
                }
                // The character under the click belongs to no link.
                return null;
            }
        }
        return null;
    }
}
