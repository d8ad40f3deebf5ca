package com.zendeno.core.util.collections.maps;

import com.zendeno.core.util.collections.LongKeyTable;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Open-addressing hash map from long keys to objects.
 */
public class LongHashMap<V> extends LongKeyTable implements LongMap<V> {
    private Object[] values;

    public LongHashMap() {
        super(16);
        // Parallel to keys, including the zero-key slot.
        values = new Object[keys.length];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(long key) {
        int slot = slotOf(key);
        // Null for a missing key as well as for a stored null.
        return slot < 0 ? null : (V) values[slot];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V put(long key, V value) {
        int slot = addKey(key);
        // Null for a new key, since fresh and moved slots start empty.
        V old = (V) values[slot];
        values[slot] = value;
        return old;
    }

    @Override
    public Collection<V> values() {
        // A view over the map, not a copy; its size is the map's.
        return new AbstractCollection<V>() {
            @Override
            public Iterator<V> iterator() {
                return new Iterator<V>() {
                    private int next = nextSlot(0);

                    @Override
                    public boolean hasNext() {
                        return next >= 0;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public V next() {
                        if (next < 0) {
                            // Follows the Iterator contract once the slots are used up.
                            throw new NoSuchElementException();
                        }
                        V value = (V) values[next];
                        // Key 0's value comes last.
                        next = nextSlot(next + 1);
                        return value;
                    }
                };
            }

            @Override
            public int size() {
                return LongHashMap.this.size();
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
