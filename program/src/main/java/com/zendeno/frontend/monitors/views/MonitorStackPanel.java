/*
 * Table controller for monitor views. It calls initialize right after the base constructor and
 * adds the view's selection filter action and a separator to the middle of the toolbar before the
 * base actions.
 */
package com.zendeno.frontend.monitors.views;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.ui.detail.table.TableController;

public class MonitorStackPanel extends TableController {
    public MonitorStackPanel(AbstractMonitorView view) {
        super(view);
        initialize();
    }

    @Override
    protected void contributeActions(MenuBuilder binder) {
        AbstractMonitorView monitorView = (AbstractMonitorView) getView();
        binder.add(monitorView.getFilterControl(), MenuBuilder.POSITION_MIDDLE);
        binder.addSeparator(MenuBuilder.POSITION_MIDDLE);
        super.contributeActions(binder);
    }
}
