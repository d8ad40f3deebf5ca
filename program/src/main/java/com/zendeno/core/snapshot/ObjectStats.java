package com.zendeno.core.snapshot;

import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.command.HeapDumpResult;
import com.zendeno.core.model.ArrayInfo;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.util.collections.sets.LongSet;
import com.zendeno.session.snapshot.HeapSnapshot;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;

/**
 * A set of objects of the heap dump that the heap walker shows: its id, counts and sizes, the
 * single class or object it may consist of, the single array class of its arrays, and the
 * analysis' backup file. The analysis answers a heap dump, and each new object set, with one; a
 * failed one carries the failure.
 */
public class ObjectStats extends ProfilingData implements HeapSnapshot {

    /**
     * -1 until a data set is taken; after that it holds the set's index in the analysis.
     */
    protected int objectId = -1;
    protected int version;
    protected int objectCount;
    protected int classCount;
    protected int instanceCount;
    protected int arrayCount;
    protected long shallowSize;
    protected long instanceSize;
    protected long arraySize;
    /**
     * Both sizes stay -1 until setRetainedSize or setDeepSize is called.
     */
    protected long retainedSize = -1;
    protected long deepSize = -1;
    /**
     * -1 unless the set's objects are all of one class.
     */
    protected long classId = -1;
    protected int singleItem = -1;
    protected String scriptError;
    protected File backupFile;
    protected HeapDumpResult analysisResult;
    protected ArrayInfo arrayInfo;
    private DataSet dataSet;
    private LongSet classIds;

    protected ObjectStats() {
    }

    public ObjectStats(boolean failed) {
        super(failed);
    }

    public ObjectStats(Throwable exception) {
        super(exception);
    }

    /**
     * setDataSet fills in the counts and sizes; a null set leaves them at their defaults.
     */
    public ObjectStats(DataSet dataSet) {
        setDataSet(dataSet);
    }

    /**
     * The heap dump's base set, with why a stored analysis was not used and where an analysis
     * directory in the way was moved.
     */
    public ObjectStats(DataSet baseSet, HeapDumpResult analysisResult, File backupFile) {
        // this(baseSet) runs setDataSet before the result and the backup file are stored.
        this(baseSet);
        this.analysisResult = analysisResult;
        this.backupFile = backupFile;
    }

    /**
     * An agent's answer that names the classes whose instances the analysis then selects.
     */
    public ObjectStats(LongSet classIds) {
        // No data set: the counts stay 0 and objectId, classId and singleItem stay -1.
        this.classIds = classIds;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Takes the index, counts and sizes of the set.
     */
    public void setDataSet(DataSet dataSet) {
        // The set is stored even when null; in that case the counts and sizes keep their earlier
        // values.
        this.dataSet = dataSet;
        if (dataSet == null) {
            return;
        }
        objectId = dataSet.getIndex();
        // a new set has an index of its own: it is the version the views compare
        version = objectId;
        objectCount = dataSet.size();
        instanceCount = dataSet.getInstanceCount();
        arrayCount = dataSet.getSpecialCount();
        shallowSize = dataSet.getShallowSize();
        try {
            Collection<ClassDescriptor> classes = dataSet.getClasses();
            classCount = classes.size();
            // Only a set with exactly one class names it; zero or several classes give -1.
            classId = classCount == 1 ? classes.iterator().next().getId() : -1L;
            // The set's only object id when it holds exactly one object; an empty set also gives
            // -1.
            singleItem = objectCount == 1 ? dataSet.ids().next() : -1;
            ClassDescriptor arrayClass = dataSet.getSingleClass();
            // Only a single class that is an array class gives arrayInfo; a set of instances of
            // one ordinary class gives null.
            arrayInfo = arrayClass != null && arrayClass.isArray() ? new ArrayInfo(arrayClass.getId(), arrayClass.getInstanceKind()) : null;
            // Without arrays, all of the shallow size is instance size; without instances, it is
            // 0. Only a mixed set asks the data set. For example, a shallow size of 1000 with 600
            // in instances leaves 400 for arrays.
            instanceSize = arrayCount == 0 ? shallowSize : instanceCount == 0 ? 0L : dataSet.getInstanceSize();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Derived rather than asked for, so the instance size and the array size always add up to
        // the shallow size.
        arraySize = shallowSize - instanceSize;
    }

    /**
     * The dump ids of the classes that an agent's answer selected, or null.
     */
    public LongSet getClassIds() {
        return classIds;
    }

    /**
     * Why a stored analysis of the heap dump was not used, or null.
     */
    public HeapDumpResult getAnalysisResult() {
        return analysisResult;
    }

    /**
     * The index of the set in the analysis, which requests for its data name.
     */
    public int getObjectId() {
        return objectId;
    }

    /** The set's index, as scripts run on the set name their snapshot. */
    public int getSnapshot() {
        return objectId;
    }

    /** The set's index, as the heap walker's views name the set they show. */
    @Override
    public int getId() {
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

    /**
     * Based on classCount: an empty set does not count as a single class.
     */
    public boolean isSingleClass() {
        return classCount == 1;
    }

    /**
     * The id of the class of the set's objects if they are all of one class, else -1.
     */
    public long getClassId() {
        return classId;
    }

    /**
     * The id of the set's object if it holds only one, else -1.
     */
    public int getSingleItem() {
        return singleItem;
    }

    /**
     * Whether the set's arrays are all of one array class.
     */
    public boolean isSingleArrayType() {
        return arrayInfo != null;
    }

    /**
     * The array class of the set's arrays with their element kind if they are all of one class,
     * else null.
     */
    public ArrayInfo getArrayInfo() {
        return arrayInfo;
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
