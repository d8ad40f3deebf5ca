package com.zendeno.core.api.snapshot;

import com.zendeno.core.model.ReferenceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a reference query: the references to the objects of the data set, grouped by key.
 */
public class ReferenceQueryResult {
    private final ArrayList<ReferenceGroup> groups;

    public ReferenceQueryResult(ArrayList<ReferenceGroup> groups) {
        this.groups = groups;
    }

    /**
     * The stored list itself, so changes through it change this result.
     */
    public List<ReferenceGroup> getGroups() {
        return groups;
    }
}
