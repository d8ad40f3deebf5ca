package com.zendeno.frontend.views.common.tree.columns;

import com.zendeno.core.model.ObjectSizeInfo;
import com.zendeno.frontend.heapwalker.common.tree.ReferenceTreeNode;
import com.zendeno.frontend.table.ColumnDefinition;

import javax.swing.table.TableCellRenderer;

/**
 * The tree column of a reference table: it shows the reference of a row and draws with the
 * model's label, whose icon the row sets (see {@link ReferenceTreeNode#getRendererComponent()}).
 */
public abstract class ReferenceColumn extends ColumnDefinition<ObjectSizeInfo> {

    /**
     * Supplies the renderer that gives the column's cells their icons.
     */
    private final ReferenceTreeNode treeNode;

    protected ReferenceColumn(String name, ReferenceTreeNode treeNode) {
        super(name);
        this.treeNode = treeNode;
    }

    /** The model of the table the column is in. */
    public ReferenceTreeNode getTreeNode() {
        return treeNode;
    }

    @Override
    public TableCellRenderer getRenderer() {
        // The column draws with the tree node's renderer component, so the icon a row sets on it
        // shows in this column's cells.
        return treeNode.getRendererComponent();
    }
}
