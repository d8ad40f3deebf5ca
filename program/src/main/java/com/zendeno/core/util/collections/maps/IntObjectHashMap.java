package com.zendeno.core.util.collections.maps;

import com.zendeno.core.util.collections.IntKeyTable;

/**
 * Open-addressing hash map from int keys to objects.
 */
public class IntObjectHashMap<V> extends IntKeyTable implements IntObjectMap<V> {
    private Object[] values;

    public IntObjectHashMap() {
        super(16);
        // Parallel to keys, including the zero-key slot; moveValues replaces it on every growth.
        values = new Object[keys.length];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(int key) {
        int slot = slotOf(key);
        // Null both for a missing key and for a key stored with null.
        return slot < 0 ? null : (V) values[slot];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V put(int key, V value) {
        int slot = addKey(key);
        // Null for a key just added, since fresh and moved slots start empty.
        V old = (V) values[slot];
        values[slot] = value;
        return old;
    }

    @Override
    public IntObjectIterator<V> iterator() {
        return new IntObjectIterator<V>() {
            private int slot = -1;
            // Slots are visited in order, key 0 last; call advance() before reading the first
            // entry.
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
            @SuppressWarnings("unchecked")
            public V value() {
                return (V) values[slot];
            }
        };
    }

    @Override
    protected void moveValues(int[] target, int length) {
        Object[] moved = new Object[length];
        for (int i = 0; i < target.length; i++) {
            if (target[i] >= 0) {
                moved[target[i]] = values[i];
            }
        }
        values = moved;
    }
}
