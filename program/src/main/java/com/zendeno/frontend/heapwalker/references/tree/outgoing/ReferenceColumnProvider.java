package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.frontend.detail.ui.columns.ColumnHeader;
import com.zendeno.frontend.table.ColumnProvider;

import javax.swing.table.TableColumn;

/** The tree's column of a reference tree, named by the tree's direction. */
public class ReferenceColumnProvider implements ColumnProvider {

    private final ReferenceTreePanel view;

    public ReferenceColumnProvider(ReferenceTreePanel view) {
        this.view = view;
    }

    @Override
    public TableColumn createTableColumn() {
        // Model index 0: the tree column is the table's first column.
        TableColumn column = new TableColumn(0);
        // A panel that is not a ReferenceTreeView gets the fixed header "References".
        String name = view instanceof ReferenceTreeView ? ((ReferenceTreeView) view).getDirection().toString() : "References";
        column.setHeaderValue(new ColumnHeader(name, null));
        return column;
    }
}
