/*
 * Table controller for the history view. It puts the owning-stack action in the middle of the
 * toolbar before the base controller adds the filter action and a separator there, and it expects
 * its view to be a MonitorHistoryView.
 */
package com.zendeno.frontend.monitors.views;

import com.welneria.framework.gui.menu.MenuBuilder;

public class MonitorHistoryStackView extends MonitorStackPanel {
    public MonitorHistoryStackView(MonitorHistoryView view) {
        super(view);
    }

    @Override
    protected void contributeActions(MenuBuilder binder) {
        MonitorHistoryView historyView = (MonitorHistoryView) getView();
        binder.add(historyView.getOwningStackView(), MenuBuilder.POSITION_MIDDLE);
        super.contributeActions(binder);
    }
}
