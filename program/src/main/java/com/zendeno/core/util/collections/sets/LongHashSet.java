package com.zendeno.core.util.collections.sets;

import com.zendeno.core.util.collections.LongIterator;
import com.zendeno.core.util.collections.LongKeyTable;

import java.util.NoSuchElementException;

/**
 * Open-addressing hash set of long values.
 */
public class LongHashSet extends LongKeyTable implements LongSet {
    /**
     * @param initialCapacity the initial number of slots; three quarters of them can be used
     *                        before the set grows
     */
    public LongHashSet(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public boolean add(long value) {
        // add learns whether the value was new by comparing sizes, so addKey must grow the size
        // only for a value not already present.
        int before = size();
        addKey(value);
        return size() > before;
    }

    @Override
    public boolean contains(long value) {
        // A negative slot means the value is not in the set.
        return slotOf(value) >= 0;
    }

    public void clear() {
        clearKeys();
    }

    @Override
    public LongIterator iterator() {
        return new LongIterator() {
            // The iterator visits occupied slots in slot order, not in the order of adding. A
            // negative slot means no values are left.
            private int next = nextSlot(0);

            @Override
            public boolean hasNext() {
                return next >= 0;
            }

            @Override
            public long next() {
                if (next < 0) {
                    throw new NoSuchElementException();
                }
                // The value is read before next moves on to the following occupied slot.
                long value = keys[next];
                next = nextSlot(next + 1);
                return value;
            }
        };
    }
}
