/*
 * Selection handler for the allocation tree's JTree that hands out an AllocationTreeNodeHandler,
 * which adds the allocations view selector to the node menu.
 */
package com.zendeno.frontend.heapwalker.views.modes;

import com.zendeno.frontend.base.view.mode.NodeHandler;
import com.zendeno.frontend.calltree2.SelectionHandler;

import javax.swing.JTree;

public class AllocationTreeHandler extends SelectionHandler {
    public AllocationTreeHandler(AllocationTreeView view, JTree tree) {
        super(view, tree);
    }

    @Override
    protected NodeHandler createNodeHandler() {
        return new AllocationTreeNodeHandler(this);
    }
}
