package com.zendeno.core.command.response;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.List;

/**
 * The objects that an object immediately dominates: the big ones listed, the small ones summed up.
 */
public class DominatedSuccessorsResult extends ProfilingData {
    private List<HeapObject> objects;
    private long smallBiggest;
    private long smallSum;
    private int smallCount;

    /**
     * The small values describe the objects left out of the list: the size of the biggest of them,
     * the sum of their sizes and their number. Left-out objects of 40, 24 and 16 give 40, 80 and
     * 3.
     */
    public DominatedSuccessorsResult(List<HeapObject> objects, long smallBiggest, long smallSum, int smallCount) {
        this.objects = objects;
        this.smallBiggest = smallBiggest;
        this.smallSum = smallSum;
        this.smallCount = smallCount;
    }

    /**
     * An error leaves the list null and all three figures 0.
     */
    public DominatedSuccessorsResult(Throwable error) {
        super(error);
    }

    public List<HeapObject> getObjects() {
        return objects;
    }

    public long getSmallBiggest() {
        return smallBiggest;
    }

    public long getSmallSum() {
        return smallSum;
    }

    public int getSmallCount() {
        return smallCount;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
