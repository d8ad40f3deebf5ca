package com.zendeno.core.api.query.spec;

/**
 * Query over the objects of a data set; the results are grouped by how the objects are referenced.
 */
public class ObjectQuery {
    /**
     * The data set whose objects are grouped. Both values are fixed at construction.
     */
    private final int dataSetId;
    private final boolean checkAll;

    /**
     * @param checkAll whether references are resolved through the snapshot filter, where the
     *                 analysis is precomputed
     */
    public ObjectQuery(int dataSetId, boolean checkAll) {
        this.dataSetId = dataSetId;
        this.checkAll = checkAll;
    }

    public int getDataSetId() {
        return dataSetId;
    }

    public boolean isCheckAll() {
        return checkAll;
    }
}
