package com.zendeno.core.model;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Instance count and sizes of the objects of a class, or of several classes together. It also
 * selects these objects: by class ids and object kinds.
 */
public class ClassStats implements ObjectSizeInfo {
    protected final List<Long> classIds = new ArrayList<Long>();
    protected final Set<ArrayType> itemTypes = EnumSet.noneOf(ArrayType.class);
    private long instanceCount;
    private long shallowSize;
    private long retainedSize;

    protected ClassStats() {
    }

    /**
     * The objects of the kind with the class of the id.
     */
    public ClassStats(ArrayType itemType, long classId) {
        // A single class of a single kind.
        classIds.add(classId);
        itemTypes.add(itemType);
    }

    public List<Long> getClassIds() {
        return classIds;
    }

    public Set<ArrayType> getItemTypes() {
        return itemTypes;
    }

    @Override
    public long getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(long instanceCount) {
        this.instanceCount = instanceCount;
    }

    @Override
    public long getShallowSize() {
        return shallowSize;
    }

    public void setShallowSize(long shallowSize) {
        this.shallowSize = shallowSize;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }

    public void addInstance(long size) {
        instanceCount++;
        shallowSize += size;
    }

    /**
     * Whether the statistics stand for several classes.
     */
    public boolean isAggregate() {
        return false;
    }

    /**
     * Adds the counts, sizes, classes and kinds of the other statistics.
     */
    public void add(ClassStats other) {
        instanceCount += other.instanceCount;
        shallowSize += other.shallowSize;
        retainedSize += other.retainedSize;
        // Class ids are appended to a list, so adding the same statistics twice lists their
        // classes twice and doubles the counts. Kinds are kept in a set.
        classIds.addAll(other.classIds);
        itemTypes.addAll(other.itemTypes);
    }

    public ClassStats copy() {
        // The copy starts empty and takes this one's values, so its lists are separate from the
        // original's. It is always a plain ClassStats, whatever this object's class is.
        ClassStats copy = new ClassStats();
        copy.add(this);
        return copy;
    }
}
