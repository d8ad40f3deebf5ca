package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.session.filters.heap.ReferenceKind;

/**
 * Chooses whether counts and sizes refer to referenced objects or to reference holders. Each mode
 * maps to one ReferenceKind.
 */
public enum ReferenceMode {
    SHOW_REFERENCED("Show counts and sizes of referenced objects", ReferenceKind.REFERENCED),
    SHOW_HOLDERS("Show counts and sizes of reference holders", ReferenceKind.HOLDERS);
    
    private String label;
    private ReferenceKind referenceKind;

    ReferenceMode(String label, ReferenceKind referenceKind) {
        this.label = label;
        this.referenceKind = referenceKind;
    }

    public ReferenceKind getReferenceKind() {
        return referenceKind;
    }

    /**
     * The label is the display text.
     */
    @Override
    public String toString() {
        return label;
    }
}
