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

    /**
     * The statuses that a thread status chooser offers.
     */
    public static final ThreadStatus[] CHOOSER_VALUES = values();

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
     * The status of an id that {@link #getId} gave, null if there is none.
     */
    public static ThreadStatus fromId(int id) {
        return id >= 0 && id < values().length ? values()[id] : null;
    }

    /**
     * The id that requests carry to the agent and that call tree nodes are recorded with.
     */
    public int getId() {
        return ordinal();
    }

    public String getName() {
        return name();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLabel() {
        return displayName;
    }

    /**
     * Whether threads in this status run on a CPU, so that CPU times are recorded for them.
     */
    public boolean isActive() {
        return this == RUNNING;
    }

    /**
     * The column of a payload's times ({@link MergeablePayloadInfo}) that holds the time in this
     * status.
     */
    public int getTimeKey() {
        switch (this) {
            case RUNNING:
                return MergeablePayloadInfo.RUNNABLE;
            case SLEEPING:
                return MergeablePayloadInfo.WAITING;
            case BLOCKING:
                return MergeablePayloadInfo.BLOCKED;
            case NET_IO:
                return MergeablePayloadInfo.NET_IO;
            default:
                return MergeablePayloadInfo.TOTAL;
        }
    }

    /**
     * Whether the counts of call tree nodes are invocations: calls are counted when they run, so
     * for the waiting, blocking and network states the counts are the calls that entered the
     * state.
     */
    public boolean hasInvocationCounts() {
        return this == ALL || this == RUNNING;
    }

    public boolean isInvocation() {
        return hasInvocationCounts();
    }

    /**
     * Whether trees of several threads can be merged: the counts add up when they are invocations.
     */
    public boolean isCombined() {
        return hasInvocationCounts();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
