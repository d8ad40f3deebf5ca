package com.zendeno.core.analysis.retained;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ObjectRef;

import java.util.ArrayList;
import java.util.List;

/**
 * The biggest objects of a set by retained size, and the others summed up.
 */
public class RetainedSummary {
    /**
     * The listed objects. The three values below describe the objects that are not listed.
     */
    private final List<HeapObject> objects;
    private final long maxSingleSize;
    private final long totalSize;
    private final int count;

    /**
     * @param maxSingleSize the largest retained size of the objects that are not listed
     * @param totalSize the sum of their retained sizes
     * @param count their number
     */
    public RetainedSummary(List<HeapObject> objects, long maxSingleSize, long totalSize, int count) {
        // The list is kept as given, not copied, so later changes to it show here.
        this.objects = objects;
        this.maxSingleSize = maxSingleSize;
        this.totalSize = totalSize;
        this.count = count;
    }

    /** The listed objects, as the biggest objects view takes them: by reference. */
    public List<ObjectRef> getObjects() {
        // A new list of ids on every call. The objects themselves are not handed out.
        List<ObjectRef> refs = new ArrayList<ObjectRef>(objects.size());
        for (HeapObject object : objects) {
            refs.add(new ObjectRef(object.getId()));
        }
        return refs;
    }

    public long getMaxSingleSize() {
        return maxSingleSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getCount() {
        return count;
    }
}
