package com.zendeno.frontend.views.navigation;

import com.zendeno.core.monitor.MonitorEvent;

/**
 * A navigation target that keeps the selection handed to it.
 */
public abstract class AbstractNavigationTarget implements NavigationTarget {
    /**
     * Null until setSelection is called; then it holds whatever was last set, null included.
     */
    private MonitorEvent selection;

    @Override
    public MonitorEvent getSelection() {
        return selection;
    }

    public void setSelection(MonitorEvent selection) {
        this.selection = selection;
    }
}
