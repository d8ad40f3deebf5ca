package com.zendeno.frontend.shared.status;

/**
 * Where a view shows a line about what the mouse points at (a timeline's row under the mouse);
 * null clears it.
 */
public interface StatusProvider {
    /**
     * Accepts null, so callers clear the line without passing an empty string.
     */
    void setStatus(String text);
}
