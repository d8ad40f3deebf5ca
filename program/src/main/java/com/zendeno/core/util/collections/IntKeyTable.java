package com.zendeno.core.util.collections;

import java.util.Arrays;

/**
 * Open-addressing hash table of int keys with linear probing, the base of the int-keyed sets and
 * maps. Key 0 marks a free slot, so key 0 itself lives in the extra slot at the end of the key
 * array. Subclasses keep their values in arrays parallel to the keys and move them in
 * {@link #moveValues}.
 */
public abstract class IntKeyTable {
    protected int[] keys;
    private int mask;
    private int size;
    private boolean hasZero;

    /**
     * @param initialCapacity the initial number of slots, rounded up to a power of two; the table
     *                        doubles when it is three quarters full
     */
    protected IntKeyTable(int initialCapacity) {
        // At least 8 slots. The cap of 2^30 keeps the doubling within int.
        int capacity = 8;
        while (capacity < initialCapacity && capacity < (1 << 30)) {
            capacity <<= 1;
        }
        // One extra slot at index capacity holds key 0, and the mask covers only the hashed slots.
        // Example: capacity 16 gives 17 keys and mask 15.
        keys = new int[capacity + 1];
        mask = capacity - 1;
    }

    public int size() {
        return size;
    }

    private static int slotHash(int key) {
        // Multiplies by a golden-ratio constant and folds the high bits down, so keys that differ
        // only in their high bits still spread over the low bits the mask keeps.
        int h = key * 0x9E3779B9;
        return h ^ (h >>> 16);
    }

    /**
     * The slot that holds the key, or -1.
     */
    protected final int slotOf(int key) {
        if (key == 0) {
            return hasZero ? mask + 1 : -1;
        }
        // The load limit always leaves free slots, so the probe ends at the key or at a 0.
        for (int i = slotHash(key) & mask; ; i = (i + 1) & mask) {
            int k = keys[i];
            if (k == key) {
                return i;
            }
            if (k == 0) {
                return -1;
            }
        }
    }

    /**
     * The slot of the key, which is added first if it is absent; size() then grows by one.
     */
    protected final int addKey(int key) {
        if (key == 0) {
            if (!hasZero) {
                hasZero = true;
                size++;
            }
            return mask + 1;
        }
        int i = slotHash(key) & mask;
        for (int k; (k = keys[i]) != 0; i = (i + 1) & mask) {
            if (k == key) {
                return i;
            }
        }
        keys[i] = key;
        // Grows past three quarters: with 16 slots, the 13th key doubles the table. Slots move, so
        // the key's slot is looked up again.
        if (++size > mask + 1 - ((mask + 1) >>> 2)) {
            rehash();
            return slotOf(key);
        }
        return i;
    }

    /**
     * Removes the key, shifting later entries of its probe run back. Only for tables without
     * values.
     */
    protected final boolean removeKey(int key) {
        int i = slotOf(key);
        if (i < 0) {
            return false;
        }
        size--;
        if (key == 0) {
            hasZero = false;
            return true;
        }
        // Backward-shift deletion keeps every remaining key reachable from its home slot without
        // markers for removed keys.
        for (int j = (i + 1) & mask; keys[j] != 0; j = (j + 1) & mask) {
            int home = slotHash(keys[j]) & mask;
            // an entry stays where it is if its home lies cyclically in (i, j]
            if (i <= j ? (i < home && home <= j) : (i < home || home <= j)) {
                continue;
            }
            keys[i] = keys[j];
            i = j;
        }
        keys[i] = 0;
        return true;
    }

    protected final void clearKeys() {
        Arrays.fill(keys, 0);
        hasZero = false;
        size = 0;
    }

    /**
     * The first used slot at or after the given one, or -1.
     */
    protected final int nextSlot(int from) {
        for (int i = from; i <= mask; i++) {
            if (keys[i] != 0) {
                return i;
            }
        }
        // Key 0's slot comes last, after all hashed slots.
        return from <= mask + 1 && hasZero ? mask + 1 : -1;
    }

    private void rehash() {
        int[] old = keys;
        int capacity = (mask + 1) << 1;
        keys = new int[capacity + 1];
        mask = capacity - 1;
        int[] target = new int[old.length];
        // The zero slot is skipped here; its target is set after the loop.
        for (int j = 0; j < old.length - 1; j++) {
            int k = old[j];
            int i = -1;
            if (k != 0) {
                i = slotHash(k) & mask;
                while (keys[i] != 0) {
                    i = (i + 1) & mask;
                }
                keys[i] = k;
            }
            target[j] = i;
        }
        target[old.length - 1] = hasZero ? capacity : -1;
        moveValues(target, capacity + 1);
    }

    /**
     * Called after the keys were rehashed: the value of old slot i goes to slot target[i] (-1 for
     * free slots) of new value arrays of the given length.
     */
    protected void moveValues(int[] target, int length) {
    }
}
