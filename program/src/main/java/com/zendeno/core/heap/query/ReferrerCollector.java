/*
 * Adds to a shared result data set the objects that hold references whose key is in checks.
 * QueryExecutor calls visit once per reference; a known source id is added directly, while a null
 * one, as for array contents, adds every holder of the target object. When checkAll is set and the
 * key itself is not in checks, the snapshot filter reports matches to ReferrerFilter, whose accept
 * records which sides matched so that matched adds only instances hit on a matching side.
 */
package com.zendeno.core.heap.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.heap.filter.SnapshotFilter;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKey;

import java.io.IOException;
import java.util.Set;

/**
 * Adds to the result the objects that hold references whose key is in checks.
 */
class ReferrerCollector extends CollectorBase {
    /**
     * One listener is reused for every visitMatches call, so matched reads the flags left by the
     * most recent accept.
     */
    private ReferrerFilter filter = new ReferrerFilter();

    public ReferrerCollector(AbstractHeapAnalyzer snapshot, DataSet result, Set<ReferenceKey> checks) {
        super(snapshot, result, checks);
    }

    @Override
    public void visit(ReferenceInfo item, final Long sourceId) throws IOException {
        if(this.checks.contains(item.getKey())) {
            if(sourceId != null) {
                this.result.add(this.snapshot.getEntry(sourceId.intValue()), sourceId.intValue());
            } else {
                // With no source id, every holder of the target object is added.
                this.snapshot.setObjectValue((int)item.getObject().getId(), new ReferenceCallback() {
                    @Override
                    public boolean visitField(int holderId, int fieldIndex, boolean instanceField) throws IOException {
                        ReferrerCollector.this.result.add(ReferrerCollector.this.snapshot.getEntry(holderId), holderId);
                        return true;
                    }
                });
            }
        } else if(this.checkAll && sourceId != null) {
            // Array contents, which have no source id, never go through filter matching.
            this.getSnapshotFilter().visitMatches(item, this.filter, true);
        }

    }

    public class ReferrerFilter implements SnapshotFilter.MatchListener {
        boolean sourceMatch;
        boolean targetMatch;

        @Override
        public void matched(int instanceId, boolean sourceHit) throws IOException {
            // Adds the instance only when the side that was hit is the side whose key is in
            // checks.
            if(sourceHit && this.sourceMatch || !sourceHit && this.targetMatch) {
                ReferrerCollector.this.result.add(ReferrerCollector.this.snapshot.getEntry(instanceId), instanceId);
            }

        }

        @Override
        public boolean accept(ReferenceKey source, ReferenceKey target) {
            // Both sides are tested separately, so a reference whose source and target keys are
            // both in checks adds instances hit on either side.
            this.sourceMatch = ReferrerCollector.this.checks.contains(source);
            this.targetMatch = ReferrerCollector.this.checks.contains(target);
            return this.sourceMatch || this.targetMatch;
        }
    }
}
