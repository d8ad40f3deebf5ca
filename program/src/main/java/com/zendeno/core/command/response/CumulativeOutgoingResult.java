package com.zendeno.core.command.response;

import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.List;

/**
 * The outgoing references of a data set grouped by their keys, each group with the number
 * of objects in it.
 */
public class CumulativeOutgoingResult extends ProfilingData {
    private List<ReferenceGroup> groups;

    /**
     * The list is kept as given, not copied.
     */
    public CumulativeOutgoingResult(List<ReferenceGroup> groups) {
        this.groups = groups;
    }

    /**
     * The groups stay null when the result carries an error.
     */
    public CumulativeOutgoingResult(Throwable error) {
        super(error);
    }

    public List<ReferenceGroup> getGroups() {
        return groups;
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
