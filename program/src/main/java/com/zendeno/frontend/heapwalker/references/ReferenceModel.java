/*
 * Tree-shaped table model for reference views, built on a fixed-size model with the view as its
 * table host. Its tree column shows reference types, and no node is reported as a leaf. The count
 * column is titled as an object count. An optional parent model, set through setParent, supplies
 * the base total; without one the inherited base total applies.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.model.ObjectSizeInfo;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.heapwalker.views.FixedSizeModel;
import com.zendeno.frontend.references.outgoing.type.ReferenceTypeColumn;

public class ReferenceModel extends FixedSizeModel {
    private ReferenceModel parent;

    public ReferenceModel(AbstractReferenceView dataModel) {
        super(dataModel);
    }

    /**
     * Casts the inherited table host to AbstractReferenceView; getTableHost below returns the same
     * object through this cast.
     */
    public AbstractReferenceView getDataModel() {
        return (AbstractReferenceView)super.getTableHost();
    }

    public void setParent(ReferenceModel parent) {
        this.parent = parent;
    }

    @Override
    protected ColumnDefinition<ObjectSizeInfo> createTreeColumn() {
        return new ReferenceTypeColumn(this);
    }

    @Override
    public boolean isTreeModel() {
        return true;
    }

    @Override
    protected String getCountColumnName() {
        return "Object count";
    }

    @Override
    protected boolean isLeaf(ObjectSizeInfo reference) {
        return false;
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    // Totals come from the parent model when one is set
    @Override
    protected long getBaseTotal(long l) {
        if (parent != null) {
            // The argument l is ignored here; the parent's own total is used as is.
            return parent.getTotal();
        }
        return super.getBaseTotal(l);
    }

    @Override
    public TableHost getTableHost() {
        return getDataModel();
    }
}
