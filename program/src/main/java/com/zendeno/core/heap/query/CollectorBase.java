package com.zendeno.core.heap.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.model.ReferenceKey;

import java.util.Set;

/**
 * A visitor that adds objects to a result set for references whose key is among the checked
 * keys. In a precomputed analysis it also checks the keys that references show once collection
 * internals are resolved to their collections.
 */
abstract class CollectorBase extends ObjectVisitor {
    protected final DataSet result;
    protected final Set<ReferenceKey> checks;
    protected final boolean checkAll;

    CollectorBase(AbstractHeapAnalyzer snapshot, DataSet result, Set<ReferenceKey> checks) {
        super(snapshot);
        this.result = result;
        this.checks = checks;
        // Only a precomputed snapshot resolves collection internals to their collections, so the
        // resolved keys are checked only then.
        this.checkAll = snapshot.isPrecomputed();
    }
}
