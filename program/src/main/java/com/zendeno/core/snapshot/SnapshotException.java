package com.zendeno.core.snapshot;

/**
 * A snapshot could not be opened or analyzed.
 */
public class SnapshotException extends Exception {

    /**
     * The cause is kept, so the underlying failure, such as a background error of the analysis,
     * stays in the trace.
     */
    public SnapshotException(String message, Throwable cause) {
        super(message, cause);
    }
}
