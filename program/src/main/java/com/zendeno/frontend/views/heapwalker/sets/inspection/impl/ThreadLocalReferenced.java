package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.reference.filter.ThreadLocalReferenceFilter;
import com.zendeno.frontend.reference.filter.ReferenceFilter;

/**
 * The inspection that selects the objects referenced through thread locals.
 */
public class ThreadLocalReferenced extends InspectionImpl {

    public ThreadLocalReferenced(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }

    @Override
    protected ReferenceFilter createReferenceFilter() {
        // The thread local filter supplies all the options and controls. The view is passed even
        // without a heap walker.
        return new ThreadLocalReferenceFilter(getInspectionType(), this);
    }
}
