package com.zendeno.frontend.heap.walker;

import com.zendeno.frontend.heapwalker.views.modes.AllocationViewType;
import com.zendeno.frontend.references.ReferenceDirection;

/**
 * How the views of a new object set are to show it, as an action that opens the set takes it
 * over: the kind of allocation view and the direction of the references view. Either may be null,
 * which leaves that view as it is.
 */
public class ViewContext {

    private final AllocationViewType allocationViewType;
    private final ReferenceDirection referenceDirection;

    public ViewContext(AllocationViewType allocationViewType, ReferenceDirection referenceDirection) {
        // Either argument may be null. A null value leaves that view as it is.
        this.allocationViewType = allocationViewType;
        this.referenceDirection = referenceDirection;
    }

    public AllocationViewType getAllocationViewType() {
        return allocationViewType;
    }

    public ReferenceDirection getReferenceDirection() {
        return referenceDirection;
    }
}
