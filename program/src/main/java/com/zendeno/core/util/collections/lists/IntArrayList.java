package com.zendeno.core.util.collections.lists;

import com.zendeno.core.util.collections.IntIterator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Int list backed by an array that grows by half.
 */
public class IntArrayList implements IntList, Serializable {
    private int[] values = new int[8];
    private int size;

    @Override
    public void add(int value) {
        if (size == values.length) {
            // Grows by half plus one: 8 slots become 13, then 20.
            values = Arrays.copyOf(values, size + (size >> 1) + 1);
        }
        values[size++] = value;
    }

    @Override
    public void addAll(IntList other) {
        for (int i = 0, n = other.size(); i < n; i++) {
            add(other.get(i));
        }
    }

    @Override
    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return values[index];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public int removeAt(int index) {
        int value = get(index);
        // Shifts the later values down by one; get() above has already rejected an index at or
        // past size.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        return value;
    }

    @Override
    public void clear() {
        // Keeps the array and its old values; later adds overwrite them.
        size = 0;
    }

    @Override
    public IntIterator iterator() {
        return new IntIterator() {
            private int next;

            @Override
            public boolean hasNext() {
                // Reads the current size, so values added during iteration are seen and a clear
                // ends the walk.
                return next < size;
            }

            @Override
            public int next() {
                if (next >= size) {
                    throw new NoSuchElementException();
                }
                return values[next++];
            }
        };
    }
}
