/*
 * Column that shows a readable name for each node, sorted as text and given the widest preferred
 * width of the node columns.
 */
package com.zendeno.frontend.graph.columns;

import com.zendeno.core.callgraph.NodeData;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.callgraph.NodeTableModel;

public class NodeColumn extends GraphColumn {
    public NodeColumn(NodeTableModel context) {
        super("Node", context);
    }

    public Object getValue(NodeData data) {
        Long id = data.getId();
        // The node's numeric id is turned into a display name by the window's name resolver, using
        // the table model's data source for the lookup.
        return getGraphModel().getNameResolver().resolve(id, getContext().getDataSource());
    }

    protected ColumnSortType getSortType() {
        return ColumnSortType.STRING;
    }

    protected int getPreferredWidth() {
        return 300;
    }

    protected int getAlignment() {
        return -1;
    }
}
