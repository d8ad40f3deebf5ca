package com.zendeno.core.analysis.util;

import java.util.Arrays;

/**
 * A stack of ints.
 */
public class IntStack {
    private int[] values = new int[16];
    private int size;

    public void push(int value) {
        if (size == values.length) {
            // Doubles when full: 16, 32, 64 and so on.
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public int pop() {
        // Needs a non-empty stack, so check isEmpty first.
        return values[--size];
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
