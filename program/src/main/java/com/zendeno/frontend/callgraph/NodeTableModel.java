package com.zendeno.frontend.callgraph;

import com.zendeno.core.callgraph.NodeData;
import com.zendeno.frontend.graph.columns.InvocationsColumn;
import com.zendeno.frontend.graph.columns.NodeColumn;
import com.zendeno.frontend.graph.columns.SelfTimeColumn;
import com.zendeno.frontend.graph.columns.TotalTimeColumn;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnProvider;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.cpu.graph.CallGraphContext;

import java.util.List;

import javax.swing.table.TableColumn;

/**
 * The nodes of a call graph as table rows: the node's name (resolved against the graph's data
 * source), its invocations or events, total and self time. A column that makes its own table
 * column ({@link ColumnProvider}) starts from the model's default one ({@link #convert}).
 */
public class NodeTableModel extends SortableTableModel<NodeData> {
    /**
     * Kept so the invocations column can be built once the base constructor has returned.
     */
    private final CallGraphContext.SessionProvider sessionProvider;
    private final Object dataSource;

    public NodeTableModel(TableHost table, CallGraphContext.SessionProvider sessionProvider, Object dataSource) {
        super(table);
        this.sessionProvider = sessionProvider;
        this.dataSource = dataSource;
        // The columns are built here, after both fields are set, because shouldInitialize returns
        // false and the base constructor leaves them unbuilt.
        initialize();
    }

    /** The columns read the fields, so they are made once these are set. */
    @Override
    protected boolean shouldInitialize() {
        return false;
    }

    /** The view that shows the table. */
    public TableHost getTable() {
        return getHost();
    }

    /** Where the node names are resolved. */
    public Object getDataSource() {
        return dataSource;
    }

    @Override
    protected void collectColumns(List<ColumnDefinition<NodeData>> columns) {
        // The base columns come first; the order of adding sets each column's index.
        super.collectColumns(columns);
        columns.add(new NodeColumn(this));
        columns.add(new InvocationsColumn(sessionProvider, this));
        columns.add(new TotalTimeColumn(this));
        columns.add(new SelfTimeColumn(this));
    }

    /** The model's default table column for the column definition. */
    public TableColumn convert(ColumnDefinition<NodeData> column) {
        // Calls the base createColumn directly, so a ColumnProvider that asks for its default
        // column does not come back through the override below.
        return super.createColumn(column.getIndex());
    }

    @Override
    protected TableColumn createColumn(int column) {
        ColumnDefinition<NodeData> definition = getColumnDefinition(column);
        // A definition that is a ColumnProvider makes its own table column; all others get the
        // model's default.
        if (definition instanceof ColumnProvider) {
            return ((ColumnProvider) definition).createTableColumn();
        }
        return super.createColumn(column);
    }
}
