package com.zendeno.core.session.heap.inspection.reference;

import com.zendeno.core.session.heap.inspection.InspectionFilter;
import com.zendeno.core.snapshot.inspection.InspectionKind;

import java.util.Set;

/**
 * Selects the objects referenced from the stacks of the given threads.
 */
public class StackFilter extends InspectionFilter {
    /**
     * Thread ids are Long values, so the set matches them by equals. The set is kept as given, not
     * copied.
     */
    private final Set<Long> threadIds;

    public StackFilter(int inspectionId, InspectionKind kind, ReferenceScope scope, Set<Long> threadIds) {
        super(inspectionId, kind, scope);
        this.threadIds = threadIds;
    }
}
