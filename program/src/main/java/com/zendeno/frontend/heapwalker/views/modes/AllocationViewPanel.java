/*
 * Filter panel for allocation views that puts the owning allocations view's view selector and a
 * gap ahead of the call tree filter entries.
 */
package com.zendeno.frontend.heapwalker.views.modes;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.ui.common.calltree.CallTreeFilterPanel;

public class AllocationViewPanel extends CallTreeFilterPanel {
    private AllocationView view;

    public AllocationViewPanel(AllocationView view) {
        super(view, false);
        this.view = view;
        setupComponents();
    }

    @Override
    protected void configure(MenuBuilder filter) {
        filter.add(view.getAllocationsView().getViewSelector(), MenuBuilder.GAP);
        filter.addGap(MenuBuilder.GAP);
        super.configure(filter);
    }

}
