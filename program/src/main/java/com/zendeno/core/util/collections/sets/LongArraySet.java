package com.zendeno.core.util.collections.sets;

import com.zendeno.core.util.collections.LongIterator;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Set of long values in a sorted array, compact for small sets; lookups are binary searches.
 */
public class LongArraySet implements LongSet {
    /**
     * Sorted ascending in the first size slots, without duplicates; the binary searches rely on
     * this order.
     */
    private long[] values;
    private int size;

    public LongArraySet() {
        values = new long[4];
    }

    public LongArraySet(Long[] initial) {
        // At least 4 slots, so doubling in add() never starts from 0.
        values = new long[Math.max(4, initial.length)];
        for (Long value : initial) {
            add(value.longValue());
        }
    }

    @Override
    public boolean add(long value) {
        int i = Arrays.binarySearch(values, 0, size, value);
        if (i >= 0) {
            return false;
        }
        // binarySearch returns -(insertion point) - 1 for a missing value; for example, -3 means
        // insert at index 2.
        i = -i - 1;
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(values, i, values, i + 1, size - i);
        values[i] = value;
        size++;
        return true;
    }

    @Override
    public boolean contains(long value) {
        return Arrays.binarySearch(values, 0, size, value) >= 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public LongIterator iterator() {
        return new LongIterator() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size;
            }

            @Override
            public long next() {
                if (next >= size) {
                    throw new NoSuchElementException();
                }
                // Values come out in ascending order.
                return values[next++];
            }
        };
    }
}
