package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.command.request.heap.QuerySetRequest;
import com.zendeno.core.command.response.DataSetResult;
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

    public DataSetResult execute(QuerySetRequest request) throws IOException {
        return new DataSetResult(new QueryExecutor(analyzer).query(request.getQuery()));
    }
}
