package com.zendeno.core.api.query.spec;

/**
 * What an incoming-references selection selects.
 */
public enum SelectionMode {
    /** the objects that hold the references */
    HOLDERS,
    /** the target objects that are referenced */
    REFERENCED,
    /** the target objects that are not referenced */
    UNREFERENCED
}
