package com.zendeno.core.command.heap.selection;

import com.zendeno.core.command.request.heap.custom.CustomSetRequest;
import com.zendeno.core.session.heap.query.QueryRequest;

/**
 * Creates a data set of what a collection holds: its elements, or a map's values, and, if asked,
 * a map's keys.
 */
public class CollectionContentSelection extends CustomSetRequest {

    /**
     * collectionId must not be null, because it is unboxed before the query is built.
     */
    public CollectionContentSelection(int dataSetIndex, Long collectionId, boolean includeKeys, boolean includeValues) {
        // the query's first flag takes the elements and values, its second the keys
        super(dataSetIndex, new QueryRequest(collectionId.intValue(), includeValues, includeKeys));
    }
}
