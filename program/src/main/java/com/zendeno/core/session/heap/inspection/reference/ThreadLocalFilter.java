package com.zendeno.core.session.heap.inspection.reference;

import com.zendeno.core.session.heap.inspection.InspectionFilter;
import com.zendeno.core.snapshot.inspection.InspectionKind;

/**
 * Selects the objects referenced from thread locals.
 */
public class ThreadLocalFilter extends InspectionFilter {

    /**
     * Holds no state beyond the base class; the type alone says the selection is thread locals.
     */
    public ThreadLocalFilter(int inspectionId, InspectionKind kind, ReferenceScope scope) {
        super(inspectionId, kind, scope);
    }
}
