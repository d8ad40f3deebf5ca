package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.command.request.heap.ChronoSetRequest;
import com.zendeno.core.command.response.ChronoResult;
import com.zendeno.core.util.collections.IntIterator;

import java.io.IOException;

/**
 * The chronological distribution of the objects of a data set: a heap dump holds no allocation
 * times, so the objects are distributed over buckets of their ids, the order in which the dump
 * stores them.
 */
public class ChronoQuery {
    public static final int BUCKETS = 100;

    private final AbstractHeapAnalyzer analyzer;

    public ChronoQuery(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    private int bucketOf(int id) {
        // The product is a long so id * 100 cannot overflow, and max(1) keeps an empty analysis
        // from dividing by 0; with 1000 objects id 10 falls in bucket 1 and id 999 in bucket 99.
        return (int) ((long) id * BUCKETS / Math.max(1, analyzer.getObjectCount()));
    }

    public ChronoResult getChrono(int dataSetIndex) {
        long[] counts = new long[BUCKETS];
        long[] sizes = new long[BUCKETS];
        for (IntIterator i = analyzer.getDataSet(dataSetIndex).ids(); i.hasNext(); ) {
            int id = i.next();
            counts[bucketOf(id)]++;
            sizes[bucketOf(id)] += analyzer.getShallowSize(id);
        }
        return new ChronoResult(counts, sizes);
    }

    public DataSet createDataSet(ChronoSetRequest request) throws IOException {
        DataSet result = analyzer.createDataSet(false);
        for (IntIterator i = analyzer.getDataSet(request.getDataSetIndex()).ids(); i.hasNext(); ) {
            int id = i.next();
            int bucket = bucketOf(id);
            // Both bucket bounds are inclusive.
            if (bucket >= request.getFromBucket() && bucket <= request.getToBucket()) {
                result.add(analyzer.getEntry(id), id);
            }
        }
        return result;
    }
}
