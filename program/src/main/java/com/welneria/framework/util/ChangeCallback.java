package com.welneria.framework.util;

/**
 * Told after an edited value has changed.
 */
public interface ChangeCallback {
    /**
     * Called after the change, so the new value can already be read.
     */
    void onChange();
}
