package com.zendeno.core.model;

import java.awt.Color;

/**
 * State of a thread as the profiler records it, one code a sample.
 */
public enum ThreadState implements ThreadStateType {
    /**
     * Samples store the code and fromCode looks it up, so codes must stay unique.
     */
    RUNNABLE(0, ThreadStateColors.RUNNING),
    WAITING(1, ThreadStateColors.SLEEPING),
    BLOCKED(2, ThreadStateColors.BLOCKING),
    NET_IO(3, ThreadStateColors.NET_IO),
    DEAD(4, Color.GRAY);

    /**
     * The states a live thread can be sampled in.
     */
    public static final ThreadState[] VISIBLE_STATES = {RUNNABLE, WAITING, BLOCKED, NET_IO};

    // bits of java.lang.Thread.threadStatus (the JVMTI thread state)
    private static final int ALIVE = 0x1;
    private static final int STATUS_RUNNABLE = 0x4;
    private static final int STATUS_BLOCKED = 0x400;

    private final int code;
    private final Color color;

    ThreadState(int code, Color color) {
        this.code = code;
        this.color = color;
    }

    @Override
    public Color getColor() {
        return color;
    }

    /**
     * @return the state with the given code, or null for an unknown code
     */
    public static ThreadState fromCode(int code) {
        // Linear search over the constants; an unknown code gives null.
        for (ThreadState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }

    /**
     * Maps the value of a thread object's {@code threadStatus} field in a heap dump. A thread that
     * is not alive (not started or terminated) is dead.
     */
    public static ThreadState fromStatus(Integer status) {
        // Unboxing means a null status throws NullPointerException.
        int bits = status;
        if ((bits & ALIVE) == 0) {
            return DEAD;
        }
        // Runnable is tested before blocked, so a status with both bits reads as RUNNABLE. Any
        // other live status is WAITING.
        if ((bits & STATUS_RUNNABLE) != 0) {
            return RUNNABLE;
        }
        return (bits & STATUS_BLOCKED) != 0 ? BLOCKED : WAITING;
    }
}
