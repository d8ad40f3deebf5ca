package com.zendeno.frontend.calltree2;

import com.zendeno.common.viewdata.payload.ViewDataPayload;
import com.zendeno.core.tree.TreeUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The renderer of a call tree's average column: a node's average value, right-aligned, with the
 * average over the whole tree (its totals' value per call) as tool tip. The view hands it the
 * payload its columns are set up with.
 */
public class SummaryCellRenderer extends DefaultTableCellRenderer {
    private final TreeUtils.TreeTotals totals;
    private ViewDataPayload payload;

    public SummaryCellRenderer(TreeUtils.TreeTotals totals) {
        this.totals = totals;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public void setPayload(ViewDataPayload payload) {
        this.payload = payload;
    }

    public ViewDataPayload getPayload() {
        return payload;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Missing totals count as zero calls. This leaves the tool tip off and avoids dividing by
        // zero.
        long count = totals != null ? totals.getTotalCount() : 0;
        // For example, a total value of 1000 over 4 calls shows an average of 250.
        setToolTipText(count > 0 ? "Average of the tree: " + totals.getTotalValue() / count : null);
        return this;
    }
}
