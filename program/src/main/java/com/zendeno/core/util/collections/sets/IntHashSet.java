package com.zendeno.core.util.collections.sets;

import com.zendeno.core.util.collections.IntKeyTable;

/**
 * Open-addressing hash set of int values.
 */
public class IntHashSet extends IntKeyTable implements IntSet {
    public IntHashSet() {
        // 16 slots hold up to 12 values before the first growth.
        this(16);
    }

    /**
     * @param initialCapacity the initial number of slots; three quarters of them can be used
     *                        before the set grows
     */
    public IntHashSet(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public boolean add(int value) {
        // addKey does not report whether it inserted, so a change in size shows a new value.
        int before = size();
        addKey(value);
        return size() > before;
    }

    @Override
    public boolean contains(int value) {
        return slotOf(value) >= 0;
    }

    public boolean remove(int value) {
        return removeKey(value);
    }

    public void clear() {
        clearKeys();
    }
}
