package com.zendeno.elevation;

/**
 * The elevation helper service could not be started: access to the service was denied.
 */
public class HelperStartException extends Exception {
    /**
     * Carries no message; the type alone tells that access was denied.
     */
    public HelperStartException() {
    }
}
