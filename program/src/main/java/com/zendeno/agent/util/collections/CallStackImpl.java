package com.zendeno.agent.util.collections;

import java.util.Arrays;

/**
 * Array-backed {@link CallStack}; it is used by one thread only.
 */
public class CallStackImpl implements CallStack {
    private long[] values = new long[8];
    private int size;

    public void push(long value) {
        if (size == values.length) {
            // The capacity doubles when full (8, 16, 32, ...) and never shrinks.
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public long pop(long defaultValue) {
        // Popping an empty stack returns the default and leaves the stack empty.
        return size == 0 ? defaultValue : values[--size];
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
