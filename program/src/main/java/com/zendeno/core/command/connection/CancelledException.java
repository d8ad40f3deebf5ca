package com.zendeno.core.command.connection;

import java.io.IOException;

/**
 * Thrown when the user cancels work on a connection, such as the analysis of a heap dump.
 */
public class CancelledException extends IOException {
    /**
     * As an IOException, it passes through every read and write that declares IOException.
     */
    public CancelledException() {
        super("cancelled");
    }
}
