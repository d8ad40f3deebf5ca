package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.api.query.spec.SelectionMode;

/**
 * Chooses whether counts and sizes refer to referenced objects or to reference holders. Each mode
 * maps to one SelectionMode.
 */
public enum ReferenceMode {
    SHOW_REFERENCED("Show counts and sizes of referenced objects", SelectionMode.REFERENCED),
    SHOW_HOLDERS("Show counts and sizes of reference holders", SelectionMode.HOLDERS);
    
    private String label;
    private SelectionMode referenceKind;

    ReferenceMode(String label, SelectionMode referenceKind) {
        this.label = label;
        this.referenceKind = referenceKind;
    }

    public SelectionMode getReferenceType() {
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
