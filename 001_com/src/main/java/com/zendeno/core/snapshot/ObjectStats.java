package com.zendeno.core.snapshot;

import java.io.File;

/**
 * A set of objects of the heap dump that the heap walker shows: its id, counts and sizes, the
 * single class or object it may consist of, and the analysis' backup file. The analysis answers a
 * heap dump, and each new object set, with one; a failed one carries the failure.
 */
public class ObjectStats extends ProfilingData {

    protected int objectId = -1;
    protected int version;
    protected int objectCount;
    protected int classCount;
    protected int instanceCount;
    protected int arrayCount;
    protected long shallowSize;
    protected long instanceSize;
    protected long arraySize;
    protected long retainedSize = -1;
    protected long deepSize = -1;
    protected int classId = -1;
    protected int singleItem = -1;
    protected String scriptError;
    protected File backupFile;

    protected ObjectStats() {
    }

    public ObjectStats(boolean failed) {
        super(failed);
    }

    public ObjectStats(Throwable exception) {
        super(exception);
    }

    /**
     * The index of the set in the analysis, which requests for its data name.
     */
    public int getObjectId() {
        return objectId;
    }

    /**
     * The version of the set in the analysis, which views compare to tell an older state.
     */
    public int getVersion() {
        return version;
    }

    public int getObjectCount() {
        return objectCount;
    }

    public int getClassCount() {
        return classCount;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public int getArrayCount() {
        return arrayCount;
    }

    public long getShallowSize() {
        return shallowSize;
    }

    public long getInstanceSize() {
        return instanceSize;
    }

    public long getArraySize() {
        return arraySize;
    }

    /**
     * -1 while it has not been calculated.
     */
    public long getRetainedSize() {
        return retainedSize;
    }

    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }

    /**
     * -1 while it has not been calculated.
     */
    public long getDeepSize() {
        return deepSize;
    }

    public void setDeepSize(long deepSize) {
        this.deepSize = deepSize;
    }

    public boolean isSingleClass() {
        return classCount == 1;
    }

    /**
     * The id of the class of the set's objects if they are all of one class, else -1.
     */
    public int getClassId() {
        return classId;
    }

    /**
     * The id of the set's object if it holds only one, else -1.
     */
    public int getSingleItem() {
        return singleItem;
    }

    public String getScriptError() {
        return scriptError;
    }

    public File getBackupFile() {
        return backupFile;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
