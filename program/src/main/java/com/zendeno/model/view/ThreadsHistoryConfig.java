package com.zendeno.model.view;

import org.jdom2.Element;

/**
 * The threads history view.
 */
public class ThreadsHistoryConfig extends TimeLineSettings {
    /**
     * Both flags share one element with the keys of TimeLineSettings and TimeSettings, so their
     * names must stay distinct from those.
     */
    private boolean showStackTraceToolTips = true;
    private boolean showThreadGroupNames = false;

    public ThreadsHistoryConfig() {
        super("threadsHistory");
    }

    public boolean isShowStackTraceToolTips() {
        return showStackTraceToolTips;
    }

    public void setShowStackTraceToolTips(boolean showStackTraceToolTips) {
        this.showStackTraceToolTips = showStackTraceToolTips;
    }

    public boolean isShowThreadGroupNames() {
        return showThreadGroupNames;
    }

    public void setShowThreadGroupNames(boolean showThreadGroupNames) {
        this.showThreadGroupNames = showThreadGroupNames;
    }

    @Override
    public void save(Element element) {
        // Superclass keys go first, and load reads them in the same order.
        super.save(element);
        writeBoolean(element, "showStackTraceToolTips", showStackTraceToolTips);
        writeBoolean(element, "showThreadGroupNames", showThreadGroupNames);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each key read here must match the one save writes.
        showStackTraceToolTips = readBoolean(element, "showStackTraceToolTips", showStackTraceToolTips);
        showThreadGroupNames = readBoolean(element, "showThreadGroupNames", showThreadGroupNames);
    }
}
