package com.zendeno.core.connection;

import com.zendeno.core.session.Command;

/**
 * The command that a response answers, and the request it belongs to.
 */
public class ResponseContext {
    private final Command command;
    private final int requestId;

    /**
     * Both fields are final, so a context can be passed between threads once built.
     */
    public ResponseContext(Command command, int requestId) {
        this.command = command;
        this.requestId = requestId;
    }

    public Command getCommand() {
        return command;
    }

    public int getRequestId() {
        return requestId;
    }
}
