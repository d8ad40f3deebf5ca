/*
 * Turns the references reported for one target at a time into per-key groups in a shared map.
 * visit keeps only reports whose instanceId is null or the current target, optionally resolves
 * them through the sorted-refs filter, fetches the group with QueryExecutor.entryFor and hands it
 * to collect. init must run before any visit, because it supplies the map and the checkAll flag.
 * The set subclass stores the referencing entry, while the counting subclass stores the current
 * target once per key per target.
 */
package com.zendeno.core.heap.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.util.store.block.BlockFile;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class ReferenceCollector extends ObjectVisitor {
    // 结果
    private Map<ReferenceKey, ReferenceGroup> seen;
    // 当前对象
    protected int currentObject;
    // 查询所有对象
    protected boolean checkAll;
    // block file
    protected final BlockFile blockFile;

    /**
     * 构造器
     */
    public ReferenceCollector(AbstractHeapAnalyzer snapshot, BlockFile blockFile) {
        super(snapshot);
        this.blockFile = blockFile;
    }

    /**
     * 初始化，添加结果集合
     */
    public ReferenceCollector init(Map<ReferenceKey, ReferenceGroup> result, boolean checkAll) {
        // The map is shared with the caller, which reads and closes the groups afterward.
        this.seen = result;
        this.checkAll = checkAll;
        return this;
    }

    /**
     * 打开对象
     */
    public void startObject(int currentId) {
        this.currentObject = currentId;
    }

    /**
     * 访问item
     */
    @Override
    public void visit(ReferenceInfo item, Long instanceId) throws IOException {
        if(instanceId == null || instanceId.intValue() == this.currentObject) {
            // Resolution happens only after the instanceId filter, so reports for other targets
            // are never looked up.
            if(item.getObject() != null && this.checkAll) {
                item = this.getSnapshotFilter().resolve(item, true);
            }

            this.collect(item.getKey(), QueryExecutor.entryFor(item.getKey(), this.seen), item.getObject());
        }

    }

    /**
     * 收集
     */
    protected abstract void collect(ReferenceKey key, ReferenceGroup group, HeapEntry entry) throws IOException;

    /**
     * reference set collector
     */
    static class SetReferenceCollector extends ReferenceCollector {
        public SetReferenceCollector(AbstractHeapAnalyzer snapshot, BlockFile blockFile) {
            super(snapshot, blockFile);
        }

        @Override
        protected void collect(ReferenceKey querySpecify, ReferenceGroup queryResultValue, HeapEntry w) throws IOException {
            queryResultValue.addEntry(ReferenceGroup.Mode.SET, w, this.snapshot, this.blockFile);
        }
    }

    /**
     * counting collector
     */
    static class CountingCollector extends ReferenceCollector {
        /**
         * LIST when refinements will later walk from the group's ids, COUNT when only totals are
         * needed.
         */
        private ReferenceGroup.Mode mode;
        /**
         * Keys already counted for the current target; startObject clears it, so two fields of the
         * same key on one holder count that target once.
         */
        private Set<ReferenceKey> counted = new HashSet();

        public CountingCollector(AbstractHeapAnalyzer snapshot, BlockFile blockFile, boolean hasRefinements) {
            super(snapshot, blockFile);
            this.mode = hasRefinements ? ReferenceGroup.Mode.LIST : ReferenceGroup.Mode.COUNT;
        }

        @Override
        protected void collect(ReferenceKey query, ReferenceGroup results, HeapEntry w) throws IOException {
            if(this.counted.add(query)) {
                // The current target's entry is added, not the reported entry, which is ignored
                // here.
                results.addEntry(this.mode, this.snapshot.getEntry(this.currentObject), this.snapshot, this.blockFile);
            }

        }

        @Override
        public void startObject(int instanceId) {
            super.startObject(instanceId);
            this.counted.clear();
        }
    }
}
