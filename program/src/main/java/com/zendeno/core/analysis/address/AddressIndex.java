package com.zendeno.core.analysis.address;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Maps the dump's object ids (addresses, never 0) to the ids of the analysis, in an
 * open-addressing hash table; the dump's ids are kept as longs whatever their size.
 */
public class AddressIndex {
    private static final String FILE_NAME = "address.dat";

    private long[] keys;
    private int[] values;
    private int count;

    private AddressIndex(int idSize, int capacity) {
        // A power of two at least twice the capacity, so slot masks work and the load starts at
        // half or less. Example: capacity 100 gives max(16, 199) = 199, highest bit 128, size 256;
        // capacity 0 gives 32.
        int size = Integer.highestOneBit(Math.max(16, capacity * 2 - 1)) << 1;
        keys = new long[size];
        values = new int[size];
    }

    /**
     * @param expected the number of objects that will be put
     */
    public static AddressIndex create(int idSize, int expected) {
        return new AddressIndex(idSize, expected);
    }

    /**
     * Reads an index that {@link #moveTo} stored.
     */
    public static AddressIndex open(int idSize, File file, boolean writable) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            int count = in.readInt();
            // Sized for the stored count, so the puts below do not grow the table.
            AddressIndex index = new AddressIndex(idSize, count);
            for (int i = 0; i < count; i++) {
                index.put(in.readLong(), in.readInt());
            }
            return index;
        }
    }

    private int slot(long address) {
        int mask = keys.length - 1;
        // Multiplying by the 64-bit golden-ratio constant and taking high bits spreads aligned
        // addresses; collisions probe the following slots.
        int slot = (int) ((address * 0x9E3779B97F4A7C15L) >>> 40) & mask;
        // 0 marks an empty slot, which is why address 0 cannot be a key. The probe ends because
        // put keeps at least half the slots empty.
        while (keys[slot] != 0L && keys[slot] != address) {
            slot = (slot + 1) & mask;
        }
        return slot;
    }

    /**
     * @return the id, or -1 if the address is not known
     */
    public int get(long address) {
        // After close the arrays are null and every lookup answers -1.
        if (address == 0L || keys == null) {
            return -1;
        }
        int slot = slot(address);
        return keys[slot] == 0L ? -1 : values[slot];
    }

    public void put(long address, int id) {
        // Growing before the table is over half full keeps a free slot for probing. Count is reset
        // because the re-puts count every key again.
        if ((count + 1) * 2 > keys.length) {
            long[] oldKeys = keys;
            int[] oldValues = values;
            keys = new long[oldKeys.length * 2];
            values = new int[oldKeys.length * 2];
            count = 0;
            for (int i = 0; i < oldKeys.length; i++) {
                if (oldKeys[i] != 0L) {
                    put(oldKeys[i], oldValues[i]);
                }
            }
        }
        int slot = slot(address);
        // A known address keeps its slot and count; only its id is replaced.
        if (keys[slot] == 0L) {
            keys[slot] = address;
            count++;
        }
        values[slot] = id;
    }

    /**
     * Stores the index in the analysis directory, if there is one, and keeps using it.
     */
    public AddressIndex moveTo(File directory) throws IOException {
        if (directory != null) {
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(new File(directory, FILE_NAME))))) {
                // The format is the count, then that many pairs of a long address and an int id,
                // in slot order; open puts them back one by one.
                out.writeInt(count);
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] != 0L) {
                        out.writeLong(keys[i]);
                        out.writeInt(values[i]);
                    }
                }
            }
        }
        return this;
    }

    public void close() {
        keys = null;
        values = null;
    }
}
