package com.zendeno.core.model;

/**
 * A thread of the profiled JVM. Threads are equal when their ids are equal, so a renamed thread
 * replaces its earlier instance in maps and groups. What the session's thread descriptions would
 * add (end time, recorded states, creation stack, CPU time, monitor) has no layout yet: a thread is
 * live (end time -1), with no states, no stack frames, no known CPU time (-1) and no monitor.
 */
public class ThreadInfo implements ThreadData {
    private final Long threadId;
    private final String threadName;
    private final String groupName;
    /**
     * These fields are final and set here, so every thread reports end time -1, no states, no
     * frames, CPU time -1 and no monitor.
     */
    private final long endTime = -1;
    private final byte[] stateBytes = new byte[0];
    private final long[] stackTrace = new long[0];
    private final long cpuTime = -1;
    private final String monitorName = null;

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

    /** The time the thread ended, -1 while it lives. */
    public long getThreadEndTime() {
        return endTime;
    }

    /** The thread's recorded states, oldest first, as {@code ThreadState} codes. */
    public byte[] getStateBytes() {
        return stateBytes;
    }

    /** The method ids of the stack that created the thread. */
    public long[] getStackTrace() {
        return stackTrace;
    }

    /** The thread's CPU time, -1 when not known. */
    public long getCpuTime() {
        return cpuTime;
    }

    /** The monitor the thread waits for or is blocked on, null for none. */
    public String getMonitorName() {
        return monitorName;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so a renamed thread equals its earlier instance; equals and hashCode
        // require a non-null id.
        return o instanceof ThreadInfo && threadId.equals(((ThreadInfo) o).threadId);
    }

    @Override
    public int hashCode() {
        return threadId.hashCode();
    }

    @Override
    public String toString() {
        // Shows the name only, which may be null.
        return threadName;
    }
}
