/*
 * Draws each ItemNode of the selector's tree as a label laid out by the selector's current
 * orientation. Categories get wider padding than items, the background is transparent, and no
 * focus border is drawn. A grayed copy of each icon is made once and cached weakly. It serves as
 * the disabled icon, and also as the shown icon for icon-only items. In vertical orientation the
 * cell is widened to match the tree.
 */
package com.welneria.framework.gui.viewselector;

import com.welneria.framework.gui.IconEffects;
import com.welneria.framework.gui.viewselector.ViewSelector.Orientation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.tree.DefaultTreeCellRenderer;

@SuppressWarnings("serial")
public class ItemTreeCellRenderer extends DefaultTreeCellRenderer {

        /**
         * Categories get 9/8 padding and items get 7/6, so category rows stand out from item rows.
         */
        private static final Border categoryBorder = BorderFactory.createEmptyBorder(9, 8, 9, 8);
        private static final Border itemBorder = BorderFactory.createEmptyBorder(7, 6, 7, 6);
        private static final Color transparentColor = new TransparentColor();
        private WeakHashMap<Icon, Icon> iconCache = new WeakHashMap<Icon, Icon>();
        private ViewSelector selector;

        public ItemTreeCellRenderer(ViewSelector selector) {
            this.selector = selector;

            // Clearing these stops the default renderer from painting its own background or a
            // selection border.
            setBackgroundNonSelectionColor(null);
            setBorderSelectionColor(null);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
                                                      boolean isExpanded, boolean isLeaf, int row, boolean hasFocus) {

            // These positions are set on every call because one renderer instance draws every
            // cell.
            Orientation orientation = selector.getOrientation();
            setVerticalTextPosition(orientation.getVerticalTextPosition());
            setHorizontalTextPosition(orientation.getHorizontalTextPosition());
            setHorizontalAlignment(orientation.getHorizontalAlignment());

            //we override the selection visualization instead
            ItemNode node = (ItemNode) value;
            ViewItem item = node.getItem();
            // Passes the title rather than the node, so the label shows the item text. Passing
            // false for focus means no focus border is drawn.
            super.getTreeCellRendererComponent(tree, item.getTitle(), isSelected, isExpanded, isLeaf, row, false);

            if (node.isCategory()) {
                setBorder(categoryBorder);
                setIconTextGap(selector.getOrientation().getIconTextGap());
            } else {
                setBorder(itemBorder);
                // Items use a fixed gap of 5, while categories take the orientation's gap (10 for
                // horizontal, 3 for vertical).
                setIconTextGap(5);
            }

            Icon icon = item.getIcon(true);
            if (icon != null) {
                // The cache is keyed weakly on the original icon, so an entry can be dropped once
                // that icon is otherwise unreachable.
                Icon grayedIcon = iconCache.get(icon);
                if (grayedIcon == null) {
                    grayedIcon = IconEffects.grayIcon(icon, tree);
                    iconCache.put(icon, grayedIcon);
                }
                setDisabledIcon(grayedIcon);

                if (item.isIconOnly()) {
                    setIcon(grayedIcon);
                } else {
                    setIcon(icon);
                }
            } else {
                // Both icons must be cleared, or the reused renderer would keep the icons of the
                // previous cell.
                setDisabledIcon(null);
                setIcon(null);
            }

            return this;
        }

        public Dimension getPreferredSize() {
            Dimension superPrefSize = super.getPreferredSize();
            if (selector.getOrientation() == Orientation.VERTICAL) {
                Insets insets = getInsets();
                // The width comes from the tree, less this cell's insets. For example, a 120-wide
                // tree with the 6+6 item border gives 108.
                superPrefSize.width = selector.getTree().getPreferredSize().width - insets.left - insets.right;
            }
            return superPrefSize;
        }

        public Color getBackground() {
            // Always transparent, so the tree's own painting shows through. UIResource marks the
            // color as a UI-supplied value.
            return transparentColor;
        }

        private static class TransparentColor extends Color implements UIResource {
            public TransparentColor() {
                // White with alpha 0, which is fully transparent.
                super(255, 255, 255, 0);
            }
        }
    }
