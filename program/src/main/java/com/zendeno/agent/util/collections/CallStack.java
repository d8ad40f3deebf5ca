package com.zendeno.agent.util.collections;

/**
 * Stack of long values, such as the method IDs that a thread has entered.
 */
public interface CallStack {
    void push(long value);

    /**
     * Removes and returns the top value, or returns defaultValue if the stack is empty.
     */
    long pop(long defaultValue);

    /**
     * pop never throws, so isEmpty is the only way to tell an empty stack from a stored default
     * value.
     */
    boolean isEmpty();
}
