package com.zendeno.frontend.common.ui.tree;

/** The figures a payload node of a call tree shows: time, event count and description. */
public interface NodeMetrics {
    long getTime();

    int getCount();

    String getDescription();
}
