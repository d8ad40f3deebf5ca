package com.zendeno.core.model;

/**
 * A thread of the profiled JVM. Threads are equal when their ids are equal, so a renamed thread
 * replaces its earlier instance in maps and groups.
 */
public class ThreadInfo implements ThreadData {
    private final Long threadId;
    private final String threadName;
    private final String groupName;

    public ThreadInfo(Long threadId, String threadName, String groupName) {
        this.threadId = threadId;
        this.threadName = threadName;
        this.groupName = groupName;
    }

    public Long getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThreadInfo && threadId.equals(((ThreadInfo) o).threadId);
    }

    @Override
    public int hashCode() {
        return threadId.hashCode();
    }

    @Override
    public String toString() {
        return threadName;
    }
}
