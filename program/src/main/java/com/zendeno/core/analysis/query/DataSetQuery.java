package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.command.request.heap.QuerySetRequest;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.heap.query.QueryExecutor;

import java.io.IOException;

/**
 * Creates the data set of a reference query.
 */
public class DataSetQuery {
    private final AbstractHeapAnalyzer analyzer;

    public DataSetQuery(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    public ObjectStats execute(QuerySetRequest request) throws IOException {
        // Each request gets a new executor, and the statistics are built from the ids its query
        // returns.
        return new ObjectStats(new QueryExecutor(analyzer).query(request.getQuery()));
    }
}
