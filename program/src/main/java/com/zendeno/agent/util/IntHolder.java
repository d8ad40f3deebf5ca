package com.zendeno.agent.util;

/**
 * A mutable int, for counters kept per thread.
 */
public class IntHolder {
    /**
     * A plain field without synchronization, since each holder is kept per thread.
     */
    public int value;
}
