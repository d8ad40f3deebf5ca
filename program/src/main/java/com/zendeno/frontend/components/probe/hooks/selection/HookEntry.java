package com.zendeno.frontend.components.probe.hooks.selection;

import com.zendeno.core.model.ReferenceKind;

/**
 * One entry of a {@link HookTypeSelector}: a strength of java.lang.ref references (soft, weak,
 * phantom, finalizer) that the user can choose.
 */
public class HookEntry {

    /**
     * HookEntry has no equals, so entries compare by identity as map keys.
     */
    private final ReferenceKind referenceType;

    public HookEntry(ReferenceKind referenceType) {
        this.referenceType = referenceType;
    }

    public ReferenceKind getReferenceType() {
        return referenceType;
    }

    @Override
    public String toString() {
        // The title is the box's label; a null reference type fails here.
        return referenceType.getTitle();
    }
}
