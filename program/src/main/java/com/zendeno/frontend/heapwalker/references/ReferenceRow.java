/*
 * Abstract row of a reference tree. It wraps a value object and carries per-row display state: an
 * ObjectStats reference, loading and highlight flags, and whether to show the ancestor icon.
 * Subclasses supply the two icons. When the reference column's value is requested, the row first
 * puts its chosen icon on the renderer label of its root model, so the shared label shows the icon
 * of the row being rendered. Two rows count as the same chain when their ReferenceValue objects
 * are equivalent.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.model.ReferenceValue;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ExpandableDataRow;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.heapwalker.common.tree.ReferenceTreeNode;
import com.zendeno.frontend.views.common.tree.columns.ReferenceColumn;

import javax.swing.Icon;
import javax.swing.JLabel;

public abstract class ReferenceRow extends ExpandableDataRow {
    private ObjectStats reference;
    private boolean useAncestorIcon;
    private boolean highlighted;
    private boolean loading;

    public ReferenceRow(Object rowValueObject, SortableTableModel modelOwner) {
        super(rowValueObject, modelOwner);
    }

    protected abstract Icon getDefaultIcon();

    protected abstract Icon getAncestorIcon();

    /**
     * The object this row stands for (the row's value object).
     */
    public Object getNode() {
        return getRowValueObject();
    }

    /**
     * True while the row's children are being loaded.
     */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public ObjectStats getReference() {
        return this.reference;
    }

    public void setReference(ObjectStats reference) {
        this.reference = reference;
    }

    public boolean isUseAncestorIcon() {
        return useAncestorIcon;
    }

    public void setUseAncestorIcon(boolean useAncestorIcon) {
        this.useAncestorIcon = useAncestorIcon;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    protected Object getColumnValue(ColumnDefinition columnDefinition) {
        // The root model must be a ReferenceTreeNode, and for reference columns its renderer
        // component must be a JLabel, or the casts throw ClassCastException.
        ReferenceTreeNode treeNode = (ReferenceTreeNode)this.getRootModel();

        if (columnDefinition instanceof ReferenceColumn) {
            ((JLabel)treeNode.getRendererComponent()).setIcon(chooseIcon());
        }
        return super.getColumnValue(columnDefinition);
    }

    private Icon chooseIcon() {
        if (useAncestorIcon) {
            return getAncestorIcon();
        }
        return getDefaultIcon();
    }

    public boolean isSameChainAs(ReferenceRow referenceRow) {
        // Both rows must hold ReferenceValue objects, or the casts fail; the decision is left
        // entirely to ReferenceValue.isEquivalent.
        ReferenceValue reference = (ReferenceValue)getRowValueObject();
        ReferenceValue otherReference = (ReferenceValue)referenceRow.getRowValueObject();
        return reference.isEquivalent(otherReference);
    }
}
