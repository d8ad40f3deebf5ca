/*
 * Matches the references reported for one target object against a set of checked keys and records
 * hits in a shared result data set. In holder mode the object carried by each matching reference
 * is added. Otherwise the current target itself is added, at most once between startObject calls,
 * and isFound tells the caller whether anything matched.
 */
package com.zendeno.core.heap.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKey;

import java.io.IOException;
import java.util.Set;

class HolderCollector extends CollectorBase {
    // only query holders
    private boolean holdersOnly;

    // 当前对象已加入结果
    private boolean found;

    private int currentObject;

    /**
     * 构造器
     */
    public HolderCollector(AbstractHeapAnalyzer snapshot, boolean holdersOnly, DataSet result, Set<ReferenceKey> checks) {
        super(snapshot, result, checks);
        this.holdersOnly = holdersOnly;
    }

    /**
     * 开启新对象
     */
    public void startObject(int id) {
        this.found = false;
        this.currentObject = id;
    }

    @Override
    public void visit(ReferenceInfo item, Long instanceId) throws IOException {
        // The inherited checkAll flag makes a reference that carries an object get resolved
        // through the sorted-refs filter before its key is looked up in checks.
        if(checkAll && item.getObject() != null) {
            item = this.getSnapshotFilter().resolve(item, true);
        }

        // A null instanceId, as sent for array contents, matches whatever target is current; any
        // other id must equal it.
        if((instanceId == null || instanceId.intValue() == this.currentObject) && this.checks.contains(item.getKey())) {
            if(this.holdersOnly) {
                this.addHolder(item.getObject());
            } else if(!this.found) {
                this.addHolder(this.snapshot.getEntry(this.currentObject));
            }
        }

    }

    /**
     * 添加持有者
     */
    private void addHolder(HeapEntry w) {
        this.found = true;
        result.add(w, (int)w.getId());
    }

    /**
     * 是否已找到
     */
    public boolean isFound() {
        return this.found;
    }
}
