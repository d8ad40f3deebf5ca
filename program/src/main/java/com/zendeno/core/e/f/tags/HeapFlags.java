package com.zendeno.core.e.f.tags;

/**
 * Numeric flag values used together with heap dump records.
 */
public interface HeapFlags
{

    /**
     * Plain values with no behaviour; callers give them meaning.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_5 = 5;
    public static final int FLAG_7 = 7;
    public static final int FLAG_12 = 12;
    public static final int FLAG_28= 28;
}
