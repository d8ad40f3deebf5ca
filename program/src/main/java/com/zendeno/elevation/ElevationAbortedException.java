package com.zendeno.elevation;

/**
 * The user did not allow the elevation helper to start (the elevation prompt was cancelled).
 */
public class ElevationAbortedException extends Exception {
    /**
     * Carries no message; the type alone tells that the prompt was cancelled.
     */
    public ElevationAbortedException() {
    }
}
