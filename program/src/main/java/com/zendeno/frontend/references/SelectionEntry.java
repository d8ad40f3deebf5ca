package com.zendeno.frontend.references;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ReferenceFilter;

/**
 * One selected entry of a references view, as the view's actions are enabled for it: the object
 * it shows (null for a reference whose object is not known yet), the reference it was reached by,
 * and the reference filter it stands for (null for an object). A secondary entry is the parent
 * object of a selected reference. An entry becomes stale when the view dropped its node, and is
 * then left out.
 */
public class SelectionEntry {

    private final HeapObject item;
    private final HeapReference reference;
    private final ReferenceFilter filter;
    private final boolean secondary;
    /**
     * Volatile, so a stale mark set on one thread is seen by a thread that checks the entry
     * without locking.
     */
    private volatile boolean stale;

    public SelectionEntry(HeapObject item, HeapReference reference, ReferenceFilter filter, boolean secondary) {
        this.item = item;
        this.reference = reference;
        this.filter = filter;
        this.secondary = secondary;
    }

    public HeapObject getItem() {
        return item;
    }

    public HeapReference getReference() {
        return reference;
    }

    public ReferenceFilter getFilter() {
        return filter;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public boolean isStale() {
        return stale;
    }

    /** The view no longer shows the entry's node. */
    public void setStale() {
        // One-way: nothing clears the mark again.
        stale = true;
    }
}
