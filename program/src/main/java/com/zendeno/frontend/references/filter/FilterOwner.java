package com.zendeno.frontend.references.filter;

/**
 * The dialog that holds a filter panel; Enter in the panel's input confirms it.
 */
public interface FilterOwner {
    /**
     * Called on Enter in a filter panel's input.
     */
    void confirm();
}
