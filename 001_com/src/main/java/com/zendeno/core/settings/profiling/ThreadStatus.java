package com.zendeno.core.settings.profiling;

import com.zendeno.agent.probe.payload.MergeablePayloadInfo;

/**
 * The thread states that CPU data is shown for.
 */
public enum ThreadStatus {
    ALL("All thread states"),
    RUNNING("Runnable"),
    SLEEPING("Waiting"),
    BLOCKING("Blocking"),
    NET_IO("Net I/O");

    private final String displayName;

    ThreadStatus(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The status of the constant name, null if there is none.
     */
    public static ThreadStatus fromName(String name) {
        for (ThreadStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }

    /**
     * The unique name of this value, its constant's name.
     */
    public String getName() {
        return name();
    }

    /**
     * The column of a payload's times that holds the time in this state.
     */
    public int getTimerIndex() {
        switch (this) {
            case RUNNING: return MergeablePayloadInfo.RUNNABLE;
            case SLEEPING: return MergeablePayloadInfo.WAITING;
            case BLOCKING: return MergeablePayloadInfo.BLOCKED;
            case NET_IO: return MergeablePayloadInfo.NET_IO;
            default: return MergeablePayloadInfo.TOTAL;
        }
    }

    public int getTimeKey() {
        return getTimerIndex();
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Whether the counts of call tree nodes are invocations: calls are counted when they run, so
     * for the waiting, blocking and network states the counts are the calls that entered the
     * state.
     */
    public boolean hasInvocationCounts() {
        return this == ALL || this == RUNNING;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
