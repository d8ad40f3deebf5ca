package com.zendeno.frontend.common.ui.tree;

import com.zendeno.frontend.views.common.tree.PayloadItem;

/** The figures a payload node of a call tree shows: time, event count and description. */
public interface NodeMetrics extends PayloadItem {
    long getTime();

    /**
     * The number of events of the payload node, shown with its time.
     */
    int getCount();

    String getDescription();
}
