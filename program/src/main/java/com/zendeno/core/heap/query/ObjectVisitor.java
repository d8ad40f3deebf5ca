/*
 * Base for the visitors that QueryExecutor drives with one reference report at a time; it keeps
 * the analyzer they read entries from and gives access to its sorted-refs filter.
 */
package com.zendeno.core.heap.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.heap.filter.SnapshotFilter;
import com.zendeno.core.model.ReferenceInfo;

import java.io.IOException;

abstract class ObjectVisitor {
    // 分析上下文
    protected AbstractHeapAnalyzer snapshot;

    /**
     * 访问
     */
    public abstract void visit(ReferenceInfo itemValue, Long instanceId) throws IOException;

    /**
     * 构造器
     */
    public ObjectVisitor(AbstractHeapAnalyzer snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * 获取sorted refs
     */
    public SnapshotFilter getSnapshotFilter() {
        return this.snapshot.getSortedRefs();
    }
}
