/*
 * Holds the parameters of one reference search on a heap object: an optional reference filter, an
 * optional root set and an expanded flag, each set by a different constructor.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.model.FieldInfo;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceInfo;

public class ReferenceSearchOptions {

    private HeapObject target;
    private FieldInfo rootSet;
    private ReferenceInfo filter;
    private boolean expanded;

    public ReferenceSearchOptions(HeapObject target) {
        this(target, (ReferenceInfo)null);
    }

    public ReferenceSearchOptions(HeapObject target, ReferenceInfo filter) {
        this.target = target;
        this.filter = filter;
    }

    /**
     * Leaves filter null, so isEmpty is true for a null target even when rootSet is given.
     */
    public ReferenceSearchOptions(HeapObject target, FieldInfo rootSet) {
        this.target = target;
        this.rootSet = rootSet;
    }

    /**
     * Delegates to the one-argument form, so filter and rootSet stay null.
     */
    public ReferenceSearchOptions(HeapObject target, boolean expanded) {
        this(target);
        this.expanded = expanded;
    }

    public HeapObject getTarget() {
        return target;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public ReferenceInfo getFilter() {
        return filter;
    }

    public FieldInfo getRootSet() {
        return rootSet;
    }

    public boolean isEmpty() {
        return (target == null) && (filter == null);
    }
}
