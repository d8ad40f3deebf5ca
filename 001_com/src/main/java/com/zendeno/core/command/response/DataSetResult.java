package com.zendeno.core.command.response;

import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.util.collections.sets.LongSet;

/**
 * A data set that a command created. A response of the agent names classes whose instances the
 * analysis then selects.
 */
public class DataSetResult extends ProfilingData {
    private DataSet dataSet;
    private LongSet classIds;

    public DataSetResult(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public DataSetResult(LongSet classIds) {
        this.classIds = classIds;
    }

    public DataSetResult(Throwable error) {
        super(error);
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * The dump ids of the classes that the agent selected, or null.
     */
    public LongSet getClassIds() {
        return classIds;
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
