package com.zendeno.frontend.ui.common.calltree;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.base.view.mode.NodeHandler;
import com.zendeno.frontend.calltree2.SelectionHandler;

/**
 * The filter row entries of a call tree, made by the tree's {@link SelectionHandler}. Subclasses
 * add their entries ahead of the ones of this base, which has none of its own.
 */
public class CallTreeNodeHandler extends NodeHandler {
    /**
     * The handler that made these entries; subclasses reach it through getTreeHandler.
     */
    private final SelectionHandler treeHandler;

    public CallTreeNodeHandler(SelectionHandler treeHandler) {
        this.treeHandler = treeHandler;
    }

    public SelectionHandler getTreeHandler() {
        return treeHandler;
    }

    /**
     * Adds nothing, so a subclass gets the same menu whether it calls super.configure before or
     * after its own entries.
     */
    @Override
    protected void configure(MenuBuilder builder) {
    }
}
