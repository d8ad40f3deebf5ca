package com.zendeno.core.api.query.spec;

import com.zendeno.core.model.Refinement;

import java.util.List;

/**
 * Query for the references to the objects of a data set, grouped by reference key. Each
 * refinement step goes on from the objects found; the last step keeps only the objects of the
 * checked data set.
 */
public class ReferenceQuery {
    private final int dataSetId;
    /**
     * The data set that the objects of the last refinement step are checked against.
     */
    private final int checkedDataSetId;
    /**
     * Kept as given, not copied. Its order is the order of the steps.
     */
    private final List<Refinement> refinements;
    /**
     * When set, counts and refinements are not collected, only the holders.
     */
    private final boolean setOnly;
    private final boolean checkAll;

    /**
     * @param setOnly whether only the holders are collected, without counts or refinements
     * @param checkAll whether references are resolved through the snapshot filter, where the
     *                 analysis is precomputed
     */
    public ReferenceQuery(int dataSetId, int checkedDataSetId, List<Refinement> refinements, boolean setOnly,
                          boolean checkAll) {
        this.dataSetId = dataSetId;
        this.checkedDataSetId = checkedDataSetId;
        this.refinements = refinements;
        this.setOnly = setOnly;
        this.checkAll = checkAll;
    }

    public int getDataSetId() {
        return dataSetId;
    }

    public int getCheckedDataSetId() {
        return checkedDataSetId;
    }

    public List<Refinement> getRefinements() {
        return refinements;
    }

    public boolean isSetOnly() {
        return setOnly;
    }

    public boolean isCheckAll() {
        return checkAll;
    }
}
