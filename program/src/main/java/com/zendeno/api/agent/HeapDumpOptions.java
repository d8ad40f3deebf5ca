package com.zendeno.api.agent;

/**
 * Options for {@link Controller#triggerHeapDump(HeapDumpOptions)}. {@link #DEFAULT} does a full GC,
 * does not restrict the dump to recorded objects, keeps primitive data and calculates retained
 * sizes. Each builder method returns a copy, so DEFAULT never changes.
 */
public class HeapDumpOptions {
    public static final HeapDumpOptions DEFAULT = new HeapDumpOptions();

    private boolean fullGc = true;
    private boolean selectRecorded = false;
    private boolean primitiveData = true;
    private boolean calculateRetainedSizes = true;

    public HeapDumpOptions() {
    }

    /**
     * Copies every field; a new option field must be added here, or the builder methods would
     * reset it to its default.
     */
    private HeapDumpOptions(HeapDumpOptions o) {
        fullGc = o.fullGc;
        selectRecorded = o.selectRecorded;
        primitiveData = o.primitiveData;
        calculateRetainedSizes = o.calculateRetainedSizes;
    }

    /**
     * Example: DEFAULT.fullGc(false) returns a new object with fullGc false, while DEFAULT keeps
     * true.
     */
    public HeapDumpOptions fullGc(boolean fullGc) { HeapDumpOptions o = new HeapDumpOptions(this); o.fullGc = fullGc; return o; }
    public HeapDumpOptions selectRecorded(boolean selectRecorded) { HeapDumpOptions o = new HeapDumpOptions(this); o.selectRecorded = selectRecorded; return o; }
    public HeapDumpOptions primitiveData(boolean primitiveData) { HeapDumpOptions o = new HeapDumpOptions(this); o.primitiveData = primitiveData; return o; }
    public HeapDumpOptions calculateRetainedSizes(boolean calculateRetainedSizes) { HeapDumpOptions o = new HeapDumpOptions(this); o.calculateRetainedSizes = calculateRetainedSizes; return o; }

    public boolean isFullGc() { return fullGc; }
    public boolean isSelectRecorded() { return selectRecorded; }
    public boolean isPrimitiveData() { return primitiveData; }
    public boolean isCalculateRetainedSizes() { return calculateRetainedSizes; }
}
