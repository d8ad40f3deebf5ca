package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.reference.filter.StackReferenceFilter;
import com.zendeno.frontend.reference.filter.ReferenceFilter;

/**
 * The inspection that selects the objects referenced from the Java stack of the chosen threads.
 */
public class StackReferenced extends InspectionImpl {

    public StackReferenced(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }

    /**
     * The filter's thread selection is the only input. This inspection adds no options or controls
     * of its own.
     */
    @Override
    protected ReferenceFilter createReferenceFilter() {
        // Without a heap walker (the help's list of the inspections) the filter has no view, as its thread selector expects.
        return new StackReferenceFilter(getInspectionType(), getHeapWalker() != null ? this : null);
    }
}
