package com.zendeno.frontend.monitors.views;

import com.welneria.framework.gui.actions.ToolBarContributor;

/**
 * History variant that puts the open-owning-stack action before the base panel's actions.
 */
public class MonitorHistoryStackView extends MonitorStackPanel {
    public MonitorHistoryStackView(MonitorHistoryView view) {
        super(view);
    }

    @Override
    protected void contributeActions(ToolBarContributor binder) {
        MonitorHistoryView historyView = (MonitorHistoryView) getView();
        binder.add(historyView.getOwningStackView(), ToolBarContributor.POSITION_MIDDLE);
        super.contributeActions(binder);
    }
}
