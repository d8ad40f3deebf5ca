/*
 * Column that shows each node's self time through a time renderer. It also acts as a column
 * provider, letting the node table model build its Swing TableColumn.
 */
package com.zendeno.frontend.graph.columns;

import com.welneria.framework.gui.renderers.StyledCellRenderer;
import com.zendeno.session.settings.types.Alignment;
import com.zendeno.core.callgraph.NodeData;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.table.ColumnProvider;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;
import com.zendeno.frontend.callgraph.NodeTableModel;

import javax.swing.table.TableColumn;

public class SelfTimeColumn extends GraphColumn implements ColumnProvider {
    public SelfTimeColumn(NodeTableModel context) {
        super("Self Time", context);
    }

    public Object getValue(NodeData data) {
        return data.getSelf();
    }

    protected ColumnSortType getSortType() {
        // CUSTOM tells the table that ordering by this column follows the column's own comparison,
        // not plain number or string order.
        return ColumnSortType.CUSTOM;
    }

    public TableColumn createTableColumn() {
        // Building the TableColumn is left to the table model, which receives this column
        // definition.
        return getContext().convert(this);
    }

    protected StyledCellRenderer createRenderer() {
        // Unlike TotalTimeColumn, this renderer is built with the column itself. It keeps its
        // default percentage and bar display, and the value alignment is left automatic.
        TimeCellRenderer renderer = new TimeCellRenderer(this, MetricType.TIME);
        renderer.setValueAlignment(Alignment.AUTOMATIC);
        return renderer;
    }

    public TimeCellRenderer getRenderer() {
        // The renderer held by the superclass is cast to TimeCellRenderer. This holds as long as
        // createRenderer above is what produced it.
        return (TimeCellRenderer) super.getColumnRenderer();
    }

    protected int getPreferredWidth() {
        return 200;
    }

    protected int getAlignment() {
        return -1;
    }
}
