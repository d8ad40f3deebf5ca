package com.zendeno.core.session.heap.inspection.reference;

import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.session.heap.inspection.InspectionFilter;

import java.util.EnumSet;

/**
 * Selects the objects held by references of the given weak kinds.
 */
public class WeakFilter extends InspectionFilter {
    private final EnumSet<ReferenceKind> referenceKinds;

    public WeakFilter(int inspectionId, EnumSet<ReferenceKind> referenceKinds, ReferenceScope scope) {
        // Passes no inspection kind, so code that reads kind must handle null here.
        super(inspectionId, null, scope);
        // The EnumSet is kept as given, not copied.
        this.referenceKinds = referenceKinds;
    }
}
