package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;

/**
 * The base of inspections whose result are java.lang.Class objects rather than instances: the
 * heap walker shows their result in the classes view ({@code InspectionType.isInstanceInspection}
 * is false for them).
 */
public abstract class ClassBasedInspection extends InspectionImpl {

    /**
     * Only passes its arguments on; the class adds no state or behaviour to InspectionImpl.
     */
    protected ClassBasedInspection(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }
}
