package com.zendeno.model.view;

import com.zendeno.session.settings.ViewSettings;

import org.jdom2.Element;

/**
 * The threads monitor view: which threads it shows, by state.
 */
public class ThreadsMonitorConfig extends ViewSettings {
    /**
     * Every state filter starts on, so a new view shows all threads.
     */
    private boolean showRunnable = true;
    private boolean showWaiting = true;
    private boolean showBlocked = true;
    private boolean showNetIo = true;
    private boolean showDead = true;
    /**
     * There is no setter, so only the constructor default and load set this.
     */
    private boolean monitorColumnVisible = true;

    public ThreadsMonitorConfig() {
        super("threadsMonitor");
    }

    public boolean isShowRunnable() {
        return showRunnable;
    }

    public void setShowRunnable(boolean showRunnable) {
        this.showRunnable = showRunnable;
    }

    public boolean isShowWaiting() {
        return showWaiting;
    }

    public void setShowWaiting(boolean showWaiting) {
        this.showWaiting = showWaiting;
    }

    public boolean isShowBlocked() {
        return showBlocked;
    }

    public void setShowBlocked(boolean showBlocked) {
        this.showBlocked = showBlocked;
    }

    public boolean isShowNetIo() {
        return showNetIo;
    }

    public void setShowNetIo(boolean showNetIo) {
        this.showNetIo = showNetIo;
    }

    public boolean isShowDead() {
        return showDead;
    }

    public void setShowDead(boolean showDead) {
        this.showDead = showDead;
    }

    public boolean isMonitorColumnVisible() {
        return monitorColumnVisible;
    }

    @Override
    public void save(Element element) {
        // The keys below share the element with the ViewSettings keys that the superclass writes.
        super.save(element);
        writeBoolean(element, "showRunnable", showRunnable);
        writeBoolean(element, "showWaiting", showWaiting);
        writeBoolean(element, "showBlocked", showBlocked);
        writeBoolean(element, "showNetIo", showNetIo);
        writeBoolean(element, "showDead", showDead);
        writeBoolean(element, "monitorColumnVisible", monitorColumnVisible);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read passes the current value with its key; keep these keys in step with save.
        showRunnable = readBoolean(element, "showRunnable", showRunnable);
        showWaiting = readBoolean(element, "showWaiting", showWaiting);
        showBlocked = readBoolean(element, "showBlocked", showBlocked);
        showNetIo = readBoolean(element, "showNetIo", showNetIo);
        showDead = readBoolean(element, "showDead", showDead);
        // This is the only place the column flag changes after construction.
        monitorColumnVisible = readBoolean(element, "monitorColumnVisible", monitorColumnVisible);
    }
}
