package com.zendeno.core.analysis.store.file;

/**
 * An int for each id from 0 to the size, 0 until it is put.
 */
public class IntValueStore implements AutoCloseable {
    private int[] values;

    public IntValueStore(int size) {
        values = new int[size];
    }

    public void put(long id, int value) {
        // The id is cast to int and must be below the size.
        values[(int) id] = value;
    }

    public int get(int id) {
        return values[id];
    }

    public int size() {
        return values.length;
    }

    @Override
    public void close() {
    }
}
