/*
 * Integer tags for root kinds and heap dump records. isRootTag treats every tag other than the six
 * record tags as a root tag. So isRootTag(33) is false, while isRootTag(1), isRootTag(144) and any
 * unlisted value give true.
 */
package com.zendeno.core.e.f.tags;

public abstract class HprofTags
{
    public static final int ROOT_UNKNOWN = 255;
    public static final int ROOT_JNI_GLOBAL = 1;
    public static final int ROOT_JNI_LOCAL = 2;
    public static final int ROOT_JAVA_FRAME = 3;
    public static final int ROOT_NATIVE_STACK = 4;
    public static final int ROOT_STICKY_CLASS = 5;

    public static final int ROOT_THREAD_BLOCK = 6;
    public static final int ROOT_MONITOR_USED = 7;
    public static final int ROOT_THREAD_OBJECT = 8;

    public static final int CLASS_DUMP= 32;
    public static final int INSTANCE_DUMP = 33;
    public static final int OBJ_ARRAY_DUMP = 34;
    public static final int PRIM_ARRAY_DUMP = 35;

    public static final int HEAP_DUMP_INFO = 254;

    public static final int ROOT_INTERNED_STRING = 137;
    public static final int ROOT_FINALIZING = 138;
    public static final int ROOT_DEBUGGER = 139;
    public static final int ROOT_REFERENCE_CLEANUP = 140;
    public static final int ROOT_VM_INTERNAL = 141;
    /**
     * RootDump maps this tag to JNI_LOCAL, and maps ROOT_UNKNOWN plus tags 137 to 141 to UNKNOWN.
     */
    public static final int ROOT_JNI_MONITOR = 142;
    public static final int ROOT_UNMARKED = 144;

    /**
     * ArrayDump marks arrays read under this tag as having no element data.
     */
    public static final int PRIM_ARRAY_NODATA = 0xc3;

    public static boolean isRootTag(int t)
    {
        return t != CLASS_DUMP
                && t != INSTANCE_DUMP
                && t != OBJ_ARRAY_DUMP
                && t  != PRIM_ARRAY_DUMP
                && t  != HEAP_DUMP_INFO
                && t  != PRIM_ARRAY_NODATA;
    }
}
