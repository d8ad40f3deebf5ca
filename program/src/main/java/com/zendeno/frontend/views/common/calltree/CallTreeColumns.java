package com.zendeno.frontend.views.common.calltree;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.calltree2.SelectionHandler;
import com.zendeno.frontend.components.detail.table.ColumnsProvider;

/**
 * The tool bar entries of a call tree's section, made by the tree's {@link SelectionHandler}.
 * Subclasses add their entries ahead of the ones of this base, which has none of its own.
 */
public class CallTreeColumns extends ColumnsProvider {
    private final SelectionHandler handler;

    public CallTreeColumns(SelectionHandler handler) {
        // Kept for subclasses, which reach it through getHandler.
        this.handler = handler;
    }

    public SelectionHandler getHandler() {
        return handler;
    }

    /**
     * Adds nothing. Subclasses that call super add only their own entries.
     */
    @Override
    protected void addColumns(MenuBuilder builder) {
    }
}
