package com.zendeno.core.agent.heap.query;

import com.zendeno.core.command.request.heap.DominatorSetRequest;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.core.session.heapdump.queries.SelectedObjectsQuery;

import java.util.Collections;
import java.util.List;

/**
 * Creates a data set of the objects that the selected object groups retain: their objects (for a
 * group of a class, the class's objects in the data set) and everything those dominate.
 */
public class RetainedObjectsQuery extends DominatorSetRequest {

    public RetainedObjectsQuery(int dataSetIndex, List<ObjectGroup> groups) {
        // No ids are passed besides those of the selected groups, so the set is built from their
        // objects alone.
        super(dataSetIndex, SelectedObjectsQuery.idsOf(groups), Collections.<Long>emptyList());
    }
}
