package com.zendeno.frontend.views.base.calltree2;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.ui.detail.column.ColumnBuilder;
import com.zendeno.frontend.views.cpu.calltree2.TreeModelBase;

/**
 * The entries around the tree of a CPU tree view (its header and footer), made by the tree's
 * handler. Subclasses add their entries ahead of the ones of this base, which has none of its own.
 */
public class ColumnsStateBase extends ColumnBuilder {
    private final TreeModelBase viewPanel;

    public ColumnsStateBase(TreeModelBase viewPanel) {
        this.viewPanel = viewPanel;
    }

    public TreeModelBase getViewPanel() {
        return viewPanel;
    }

    /**
     * Adds nothing here; subclasses override it to put their header and footer entries into the
     * builder.
     */
    protected void configure(MenuBuilder builder) {
    }
}
