/*
 * Column that shows each node's total time as a plain, right-aligned time value, without the extra
 * visuals the self time column keeps.
 */
package com.zendeno.frontend.graph.columns;

import com.welneria.framework.gui.renderers.StyledCellRenderer;
import com.zendeno.core.callgraph.NodeData;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;
import com.zendeno.frontend.callgraph.NodeTableModel;

import javax.swing.SwingConstants;

public class TotalTimeColumn extends GraphColumn {
    public TotalTimeColumn(NodeTableModel context) {
        super("Total time", context);
    }

    public Object getValue(NodeData data) {
        return data.getTotal();
    }

    protected ColumnSortType getSortType() {
        return ColumnSortType.CUSTOM;
    }

    protected StyledCellRenderer createRenderer() {
        // This renderer is built without a column reference, unlike the one in SelfTimeColumn.
        TimeCellRenderer renderer = new TimeCellRenderer(MetricType.TIME);
        // Percentage and bar are both turned off, so only the time value is drawn, right-aligned.
        renderer.setPercentageVisible(false);
        renderer.setBarVisible(false);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        return renderer;
    }

    protected int getPreferredWidth() {
        return 100;
    }

    protected int getAlignment() {
        return 2;
    }
}
