package com.zendeno.frontend.views.cpu.calltree2;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.SelectionHandler;
import com.zendeno.frontend.ui.detail.column.ColumnBuilder;

import javax.swing.JTree;

/**
 * The handler of one tree of a CPU tree view (a thread tree panel makes one for each of its trees,
 * {@code getTreeNodeFilter}): a {@link SelectionHandler} whose bar entries the subclass gives
 * ({@link #createColumnBuilder()}).
 */
public abstract class TreeModelBase extends SelectionHandler {

    public TreeModelBase(AbstractCallTreeView view, JTree tree) {
        super(view, tree);
    }

    protected abstract ColumnBuilder createColumnBuilder();

    /** The tree's view (the column builders' name for {@link #getView()}). */
    public AbstractCallTreeView getTreePanel() {
        return getView();
    }

    /** The tree's view (the column states' name for {@link #getView()}). */
    public AbstractCallTreeView getContent() {
        return getView();
    }
}
