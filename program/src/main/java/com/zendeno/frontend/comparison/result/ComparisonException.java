package com.zendeno.frontend.comparison.result;

/**
 * A comparison that cannot be made from the chosen snapshots and options (e.g. a probe or
 * telemetry that one of the snapshots does not have); the message says why.
 */
public class ComparisonException extends Exception {

    /**
     * The message is what the window's failure dialog shows for the comparison.
     */
    public ComparisonException(String message) {
        super(message);
    }

    public ComparisonException(String message, Throwable cause) {
        super(message, cause);
    }
}
