package com.zendeno.frontend.shared.detail.tree;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.protocol.snapshot.SnapshotContext;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.model.view.CallNodeSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The icon of a call tree node as the tree's renderer draws it: the node's own icon followed, where
 * the view shows size bars, by the node's bar: a frame of {@link #MAX_WIDTH} pixels, the share of
 * the node's total value in it ({@link #getTotalBarWidth()}) and the part of that which is the
 * node's self value ({@link #getSelfBarWidth(int)}). The bar of a node whose class the session does
 * not profile is drawn in grey. The renderer sets the node before each use ({@link #setNode}).
 */
public abstract class BarModel implements Icon {
    /**
     * Width of the bar's frame; the drawn shares are clamped to it.
     */
    public static final int MAX_WIDTH = 50;
    private static final int GAP = 4;
    private static final int HEIGHT = 16;
    private static final int BAR_HEIGHT = 8;
    private static final Color TOTAL_COLOR = new Color(0xE0, 0x7A, 0x5F);
    private static final Color SELF_COLOR = new Color(0xB0, 0x3A, 0x2E);
    private static final Color FILTERED_COLOR = new Color(0xA0, 0xA0, 0xA0);
    private static final Color FRAME_COLOR = new Color(0x90, 0x90, 0x90);

    private BaseTreeNode node;

    /** The display options of the view (whether size bars are shown). */
    protected abstract CallNodeSettings getBarDisplayOptions();

    /** Whether the view draws bars at all. */
    protected abstract boolean isBarEnabled();

    /** The aggregation level of the view's nodes. */
    protected abstract ElementType getBarMeasurement();

    protected abstract SnapshotContext getNodeSnapshotContext(BaseTreeNode node);

    /** Whether the calls into the class are not profiled (filtered) in the view. */
    protected abstract boolean isFilteredClass(ClassDescriptor classDescriptor);

    /** The width of the node's total value in pixels, at most {@link #MAX_WIDTH}. */
    protected abstract int getTotalBarWidth();

    /** The width of the node's self value within the total width. */
    protected abstract int getSelfBarWidth(int totalWidth);

    /** Whether the node gets no bar. */
    protected abstract boolean isHiddenNode();

    public void setNode(BaseTreeNode node) {
        this.node = node;
    }

    /** The node drawn; subclasses narrow its type. */
    protected BaseTreeNode getTreeNode() {
        return node;
    }

    /** The length of the bar for the node's total bar width; the bar models of the views map it unchanged. */
    protected int adjust(int index) {
        return mapValue(index);
    }

    /** The length of the bar for a width (the allocation trees' name for {@link #adjust(int)}). */
    protected int mapValue(int count) {
        return count;
    }

    private Icon getNodeIcon() {
        BaseTreeNode treeNode = getTreeNode();
        return treeNode != null ? treeNode.getIcon() : null;
    }

    private boolean showsBar() {
        CallNodeSettings options = getBarDisplayOptions();
        // A null options object counts as showing bars. A node that is not set never gets a bar.
        return isBarEnabled() && (options == null || options.isShowSizeBar()) && getTreeNode() != null && !isHiddenNode();
    }

    /**
     * Reached only after showsBar, which makes sure the node is set.
     */
    private boolean isFiltered() {
        ClassDescriptor classDescriptor = getTreeNode().getDeclaringClass();
        // Package-level nodes are never drawn grey, and neither is a node without a declaring
        // class.
        return getBarMeasurement() != ElementType.PACKAGE && classDescriptor != null && isFilteredClass(classDescriptor);
    }

    private int getNodeIconWidth() {
        Icon icon = getNodeIcon();
        return icon != null ? icon.getIconWidth() : 0;
    }

    @Override
    public int getIconWidth() {
        int width = getNodeIconWidth();
        // The bar adds GAP and MAX_WIDTH beside the icon: a 16-pixel icon gives 16 + 4 + 50 = 70.
        return showsBar() ? width + GAP + MAX_WIDTH : width;
    }

    @Override
    public int getIconHeight() {
        Icon icon = getNodeIcon();
        // At least 16 pixels high, so rows without an icon still fit the 8-pixel bar.
        return Math.max(HEIGHT, icon != null ? icon.getIconHeight() : 0);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Icon icon = getNodeIcon();
        if (icon != null) {
            // Centers the node's icon vertically in the row.
            icon.paintIcon(c, g, x, y + (getIconHeight() - icon.getIconHeight()) / 2);
        }
        if (!showsBar()) {
            return;
        }
        int left = x + getNodeIconWidth() + GAP;
        // Centers the bar: with row height 16 and bar height 8, the bar starts 4 pixels below y.
        int top = y + (getIconHeight() - BAR_HEIGHT) / 2;
        // Clamped to 0..MAX_WIDTH, whatever the subclass returns.
        int total = Math.max(0, Math.min(adjust(getTotalBarWidth()), MAX_WIDTH));
        if (isFiltered()) {
            g.setColor(FILTERED_COLOR);
            g.fillRect(left, top, total, BAR_HEIGHT);
        } else {
            // Self is clamped to 0..total and drawn over the total. For example, total 30 and self
            // 12 show 12 dark pixels, then 18 light ones.
            int self = Math.max(0, Math.min(getSelfBarWidth(total), total));
            g.setColor(TOTAL_COLOR);
            g.fillRect(left, top, total, BAR_HEIGHT);
            g.setColor(SELF_COLOR);
            g.fillRect(left, top, self, BAR_HEIGHT);
        }
        g.setColor(FRAME_COLOR);
        // drawRect covers width plus one pixels, so subtracting one makes the frame exactly
        // MAX_WIDTH by BAR_HEIGHT. The frame is drawn at full width whatever the share.
        g.drawRect(left, top, MAX_WIDTH - 1, BAR_HEIGHT - 1);
    }
}
