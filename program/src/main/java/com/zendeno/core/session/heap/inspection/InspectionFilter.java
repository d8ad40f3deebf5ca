package com.zendeno.core.session.heap.inspection;

import com.zendeno.core.session.heap.inspection.reference.ReferenceScope;
import com.zendeno.core.snapshot.inspection.InspectionKind;

/**
 * The filter of a heap inspection: which inspection it belongs to, what kind of objects the
 * inspection yields and which referenced objects it selects.
 */
public abstract class InspectionFilter {
    /**
     * Protected and final, so subclasses read these fields but cannot change them. The kind may be
     * null, since WeakFilter passes none.
     */
    protected final int inspectionId;
    protected final InspectionKind kind;
    protected final ReferenceScope scope;

    protected InspectionFilter(int inspectionId, InspectionKind kind, ReferenceScope scope) {
        this.inspectionId = inspectionId;
        this.kind = kind;
        this.scope = scope;
    }
}
