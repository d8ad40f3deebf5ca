package com.zendeno.core.util.collections.maps;

import com.zendeno.core.util.collections.LongKeyTable;

/**
 * Open-addressing hash map from long keys to int values.
 */
public class LongIntHashMap extends LongKeyTable implements LongIntMap {
    private int[] values;

    public LongIntHashMap() {
        super(16);
        values = new int[keys.length];
    }

    @Override
    public int get(long key) {
        int slot = slotOf(key);
        // A missing key reads as 0, like a stored 0.
        return slot < 0 ? 0 : values[slot];
    }

    @Override
    public int put(long key, int value) {
        int slot = addKey(key);
        int old = values[slot];
        values[slot] = value;
        return old;
    }

    @Override
    protected void moveValues(int[] target, int length) {
        // Free old slots (-1) are skipped, and the zero key's value moves to the new last slot.
        int[] moved = new int[length];
        for (int i = 0; i < target.length; i++) {
            if (target[i] >= 0) {
                moved[target[i]] = values[i];
            }
        }
        values = moved;
    }
}
