package com.zendeno.frontend.views;

/**
 * What the telemetry views that share it do with new data: whether they refresh on their own.
 */
public class ViewModel {
    private boolean autoRefresh;

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
