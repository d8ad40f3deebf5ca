package com.zendeno.core.analysis.store.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A long for each id from 0 to the size, such as the retained sizes, stored in a file of its own.
 */
public class LongValueStore implements AutoCloseable {
    /**
     * Replaced by load, so the size can differ from the constructor's.
     */
    private long[] values;

    public LongValueStore(int size) {
        values = new long[size];
    }

    public long get(int id) {
        // Ids past the end read as 0 rather than failing. put has no such check.
        return id < values.length ? values[id] : 0L;
    }

    public void put(int id, long value) {
        values[id] = value;
    }

    public void save(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            // The layout is the count, then each long big-endian, as DataOutputStream writes it
            // and load reads it.
            out.writeInt(values.length);
            for (long value : values) {
                out.writeLong(value);
            }
        }
    }

    public void load(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // Takes the length stored in the file, whatever size was given to the constructor.
            values = new long[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readLong();
            }
        }
    }

    @Override
    public void close() {
    }
}
