/*
 * Builds, for each reference key, the set of heap entries that hold references of that key, in a
 * map shared with QueryExecutor.queryObjects. A report with an instanceId adds that entry directly
 * and, with checkAll, also adds every match the sorted-refs filter finds, through ResultFilter. A
 * report without one, as sent for array contents, is expanded through the analyzer callback so
 * that each holderId's entry is added.
 */
package com.zendeno.core.heap.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.heap.filter.SnapshotFilter;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.util.store.block.BlockFile;

import java.io.IOException;
import java.util.Map;

class ResultCollector extends ObjectVisitor {
    //////// 暂存数据 ////////
    private Map<ReferenceKey, ReferenceGroup> results;
    private boolean checkAll;

    private final ResultCollector.ResultFilter filter;
    private final BlockFile blockFile;

    /**
     * 构造器
     */
    public ResultCollector(AbstractHeapAnalyzer snapshot, Map<ReferenceKey, ReferenceGroup> results, boolean checkAll, BlockFile blockFile) {
        super(snapshot);
        this.results = results;
        this.checkAll = checkAll;
        this.filter = new ResultCollector.ResultFilter(blockFile);
        this.blockFile = blockFile;
    }

    /**
     * 访问item
     */
    @Override
    public void visit(final ReferenceInfo item, Long instanceId) throws IOException {
        if(instanceId != null) {
            this.collect(item.getKey(), this.snapshot.getEntry(instanceId.intValue()), this.blockFile);
            if(this.checkAll) {
                // The filter calls accept before matched, and ResultFilter relies on that order to
                // know which key each matched id belongs to.
                this.getSnapshotFilter().visitMatches(item, this.filter, true);
            }
        } else {
            // Array content reports arrive with a null instanceId, so their holders are enumerated
            // from the array's own id.
            this.snapshot.setObjectValue((int)item.getObject().getId(), new ReferenceCallback() {
                @Override
                public boolean visitField(int holderId, int fieldIndex, boolean instanceField) throws IOException {
                    ResultCollector.this.collect(item.getKey(), ResultCollector.this.snapshot.getEntry(holderId), ResultCollector.this.blockFile);
                    return true;
                }
            });
        }

    }

    /**
     * 收集
     */
    private void collect(ReferenceKey querySpecify, HeapEntry item, BlockFile blockFile) throws IOException {
        // Entries that come back null are skipped, so no group is created for them.
        if(item != null) {
            ReferenceGroup queryResultItemValue = QueryExecutor.entryFor(querySpecify, this.results);
            queryResultItemValue.addEntry(ReferenceGroup.Mode.SET, item, this.snapshot, blockFile);
        }

    }

    /**
     * Listener for the sorted-refs filter: accept stores the current source and target keys and
     * accepts every pair, then matched files each hit under the source key when sourceHit is true
     * and under the target key otherwise.
     */
    public class ResultFilter implements SnapshotFilter.MatchListener {
        private ReferenceKey source;
        private ReferenceKey target;
        private final BlockFile blockFile;

        public ResultFilter(BlockFile blockFile) {
            this.blockFile = blockFile;
        }

        @Override
        public void matched(int instanceId, boolean sourceHit) throws IOException {
            ReferenceKey q = sourceHit?this.source:this.target;
            ResultCollector.this.collect(q, ResultCollector.this.snapshot.getEntry(instanceId), this.blockFile);
        }

        @Override
        public boolean accept(ReferenceKey source, ReferenceKey target) {
            this.source = source;
            this.target = target;
            return true;
        }
    }
}
