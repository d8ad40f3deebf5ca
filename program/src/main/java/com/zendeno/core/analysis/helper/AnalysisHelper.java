package com.zendeno.core.analysis.helper;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.command.request.heap.custom.CustomSetRequest;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.heap.collections.CollectionReferenceResolver;

import java.io.IOException;

/**
 * Creates the data sets of custom requests: the contents of a collection.
 */
public class AnalysisHelper {
    private final AbstractHeapAnalyzer analyzer;

    public AnalysisHelper(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    public ObjectStats execute(CustomSetRequest request) throws IOException {
        // Each call builds a new resolver, so nothing is shared between requests.
        return new ObjectStats(new CollectionReferenceResolver(analyzer).findContentReferences(request.getQuery()));
    }
}
