package com.zendeno.core.util.store;

/**
 * One mark bit for each object id from 0 to the object count, such as the objects found
 * reachable while an index is rebuilt.
 */
public class MarkSet {
    private final long[] bits;

    public MarkSet(int count) {
        // One long holds 64 marks. Count 100 gives 100 >>> 6 + 1 = 2 longs, enough for ids 0 to
        // 127.
        bits = new long[(count >>> 6) + 1];
    }

    /**
     * @return true if the id was not marked before
     */
    public boolean mark(int id) {
        // Java shifts a long by id mod 64, so this is the bit of id within its long.
        long bit = 1L << id;
        long old = bits[id >>> 6];
        bits[id >>> 6] = old | bit;
        return (old & bit) == 0;
    }

    public boolean isMarked(int id) {
        return (bits[id >>> 6] & (1L << id)) != 0;
    }
}
