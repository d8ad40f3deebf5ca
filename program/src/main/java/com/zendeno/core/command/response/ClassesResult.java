package com.zendeno.core.command.response;

import com.zendeno.core.model.ClassStats;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.ArrayList;
import java.util.List;

/**
 * The class statistics of a data set, with retained sizes if they were asked for.
 */
public class ClassesResult extends ProfilingData {
    /**
     * The list starts empty and is filled through getStats, which hands out the live list. An
     * error leaves it empty and retainedCalculated false.
     */
    private final List<ClassStats> stats = new ArrayList<ClassStats>();
    private boolean retainedCalculated;

    public ClassesResult(boolean retainedCalculated) {
        this.retainedCalculated = retainedCalculated;
    }

    public ClassesResult(Throwable error) {
        super(error);
    }

    public List<ClassStats> getStats() {
        return stats;
    }

    public boolean isRetainedCalculated() {
        return retainedCalculated;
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
