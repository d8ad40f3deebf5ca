package com.zendeno.core.lang.mutable;

/**
 * A long that can be changed in place, such as a sum kept in a map.
 */
public class MutableLong {
    /**
     * Public so a sum can be updated in place, as in map.get(key).value += n, without putting a
     * new entry.
     */
    public long value;

    public MutableLong(long value) {
        this.value = value;
    }
}
