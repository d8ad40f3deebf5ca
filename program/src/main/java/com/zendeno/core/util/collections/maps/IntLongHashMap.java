package com.zendeno.core.util.collections.maps;

import com.zendeno.core.util.collections.IntKeyTable;

/**
 * Open-addressing hash map from int keys to long values.
 */
public class IntLongHashMap extends IntKeyTable implements IntLongMap {
    private long[] values;

    public IntLongHashMap() {
        super(16);
        // Same length as keys, including the zero-key slot; moveValues resizes it along with the
        // keys.
        values = new long[keys.length];
    }

    @Override
    public long get(int key) {
        int slot = slotOf(key);
        // A missing key and a stored 0 both read as 0.
        return slot < 0 ? 0L : values[slot];
    }

    @Override
    public long put(int key, long value) {
        int slot = addKey(key);
        // A slot just added holds 0, so putting a new key returns 0.
        long old = values[slot];
        values[slot] = value;
        return old;
    }

    @Override
    public IntLongIterator iterator() {
        return new IntLongIterator() {
            private int slot = -1;
            // Slots are visited in order, key 0 last. advance() must come before the first key()
            // or value().
            private int next = nextSlot(0);

            @Override
            public boolean hasNext() {
                return next >= 0;
            }

            @Override
            public void advance() {
                slot = next;
                next = nextSlot(slot + 1);
            }

            @Override
            public int key() {
                return keys[slot];
            }

            @Override
            public long value() {
                return values[slot];
            }
        };
    }

    @Override
    protected void moveValues(int[] target, int length) {
        long[] moved = new long[length];
        for (int i = 0; i < target.length; i++) {
            if (target[i] >= 0) {
                moved[target[i]] = values[i];
            }
        }
        values = moved;
    }
}
