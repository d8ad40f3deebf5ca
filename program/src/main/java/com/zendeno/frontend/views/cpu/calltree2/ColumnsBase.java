package com.zendeno.frontend.views.cpu.calltree2;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.ui.detail.column.ColumnBuilder;

/**
 * The tool bar section of a tree of a CPU tree view, made by the tree's handler. Subclasses add
 * their entries ahead of the ones of this base, which has none of its own.
 */
public class ColumnsBase extends ColumnBuilder {
    private final TreeModelBase model;

    public ColumnsBase(TreeModelBase model) {
        this.model = model;
    }

    public TreeModelBase getModel() {
        return model;
    }

    /**
     * Empty here, so a subclass that calls it gets no extra entries.
     */
    protected void addColumns(MenuBuilder builder) {
    }
}
