/*
 * Builds the allocation tree's node menu from the owning allocations view's view selector, then a
 * gap, then the call tree handler's own entries.
 */
package com.zendeno.frontend.heapwalker.views.modes;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.ui.common.calltree.CallTreeNodeHandler;

public class AllocationTreeNodeHandler extends CallTreeNodeHandler {
    public AllocationTreeNodeHandler(AllocationTreeHandler treeHandler) {
        super(treeHandler);
    }

    @Override
    protected void configure(MenuBuilder filter) {
      filter.add(((AllocationTreeView)getTreeHandler().getView()).getAllocationsView().getViewSelector(), MenuBuilder.GAP);
        filter.addGap(MenuBuilder.GAP);
        super.configure(filter);
    }

}
