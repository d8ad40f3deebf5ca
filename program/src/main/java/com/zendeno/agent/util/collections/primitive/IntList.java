package com.zendeno.agent.util.collections.primitive;

import java.util.Arrays;

/**
 * A growing list of ints.
 */
public class IntList {
    private int[] values = new int[16];
    private int size;

    public void add(int value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > values.length) {
            // Doubles the array, or grows to the requested capacity if that is larger: 16 becomes
            // 32, or 40 if 40 was asked.
            values = Arrays.copyOf(values, Math.max(capacity, values.length * 2));
        }
    }

    public int get(int index) {
        // Slots past size hold zeros and are refused here; a negative index fails on the array
        // access.
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " of " + size);
        }
        return values[index];
    }

    public int size() {
        return size;
    }
}
