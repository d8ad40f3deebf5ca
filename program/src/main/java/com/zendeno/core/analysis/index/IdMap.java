package com.zendeno.core.analysis.index;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * The dump's object id (address) of each object of the analysis. The addresses are kept in memory,
 * or in a temporary file when there is not enough memory for them.
 */
public class IdMap {
    private final int size;
    private final File file;
    private long[] addresses;
    private RandomAccessFile swap;
    private File swapFile;

    /**
     * @param file where {@link #save} stores the map and where a stored map is read from, or null
     */
    public IdMap(int size, File file) throws IOException {
        this.size = size;
        this.file = file;
        try {
            // If the array cannot be allocated, each id takes 8 bytes in a temporary file instead.
            // 100 million objects need 800 MB.
            addresses = new long[size];
        } catch (OutOfMemoryError e) {
            swapFile = File.createTempFile("jidmap", ".dat");
            swap = new RandomAccessFile(swapFile, "rw");
            // The whole file is sized at once, so every id in range has its slot.
            swap.setLength(8L * size);
        }
        // A stored map is read as exactly size longs. A shorter file makes the constructor throw
        // EOFException.
        if (file != null && file.isFile()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                for (int i = 0; i < size; i++) {
                    put(i, in.readLong());
                }
            }
        }
    }

    public boolean isInMemory() {
        return addresses != null;
    }

    public int size() {
        return size;
    }

    public void put(int id, long address) {
        if (addresses != null) {
            addresses[id] = address;
        } else {
            try {
                // Each id takes the 8 bytes at 8 * id. Long arithmetic keeps offsets beyond 2 GB
                // right.
                swap.seek(8L * id);
                swap.writeLong(address);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public long get(int id) {
        if (addresses != null) {
            return addresses[id];
        }
        try {
            swap.seek(8L * id);
            return swap.readLong();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() throws IOException {
        if (file != null) {
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
                for (int i = 0; i < size; i++) {
                    out.writeLong(get(i));
                }
            }
        }
    }

    public void close() {
        // After close the map must not be used again.
        addresses = null;
        if (swap != null) {
            try {
                swap.close();
            } catch (IOException e) {
                // A failing close is only printed; the temporary file is still deleted.
                e.printStackTrace();
            }
            swapFile.delete();
            swap = null;
        }
    }
}
