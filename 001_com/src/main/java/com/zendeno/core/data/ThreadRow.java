package com.zendeno.core.data;

import com.zendeno.core.model.ThreadInfo;

/**
 * The thread history row of one thread.
 */
public class ThreadRow extends ThreadEntryRow {

    private final ThreadInfo threadInfo;

    public ThreadRow(ThreadInfo threadInfo) {
        this.threadInfo = threadInfo;
    }

    public ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    @Override
    public String getDisplayName() {
        return threadInfo.getThreadName();
    }
}
