package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.reference.filter.WeakReferenceFilter;
import com.zendeno.frontend.reference.filter.ReferenceFilter;

/**
 * The inspection that selects the objects referenced through weak, soft or phantom references of the chosen types, with the scope of the referenced objects.
 */
public class WeaklyReferenced extends InspectionImpl {

    public WeaklyReferenced(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }

    @Override
    protected ReferenceFilter createReferenceFilter() {
        return new WeakReferenceFilter(getInspectionType(), this);
    }
}
