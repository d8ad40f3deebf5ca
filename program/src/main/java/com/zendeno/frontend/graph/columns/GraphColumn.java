/*
 * Common base for the columns of the call graph node table. It holds the node table model that a
 * column belongs to, and reaches the owning window through that model's table.
 */
package com.zendeno.frontend.graph.columns;

import com.zendeno.core.callgraph.NodeData;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.callgraph.NodeTableModel;

public abstract class GraphColumn extends ColumnDefinition<NodeData> {
    private NodeTableModel context;

    protected GraphColumn(String title, NodeTableModel context) {
        super(title);
        this.context = context;

        // initialize() runs while this constructor is still executing, so a subclass constructor
        // body has not yet run and the subclass's own fields are not yet set.
        initialize();
    }

    /**
     * Columns of this family are not sortable unless a subclass overrides this.
     */
    protected boolean isSortable() {
        return false;
    }

    protected NodeTableModel getContext() {
        return context;
    }

    protected FrontendWindow getGraphModel() {
        // The table's window is cast to FrontendWindow; a window of any other type throws
        // ClassCastException.
        return (FrontendWindow) context.getTable().getWindow();
    }
}
