package com.zendeno.core.api.snapshot;

import com.zendeno.core.model.ReferenceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an object query: the objects of the data set grouped by how they are referenced.
 */
public class ObjectQueryResult {
    private final ArrayList<ReferenceGroup> groups;

    public ObjectQueryResult(ArrayList<ReferenceGroup> groups) {
        this.groups = groups;
    }

    /**
     * The stored list itself, so changes through it change this result.
     */
    public List<ReferenceGroup> getGroups() {
        return groups;
    }
}
