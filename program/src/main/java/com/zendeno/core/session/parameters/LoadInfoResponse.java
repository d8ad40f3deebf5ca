package com.zendeno.core.session.parameters;

import com.zendeno.core.comm.params.ConnectionParameters;

/**
 * The answer to what the agent reports when a connection is made, without a configuration of its
 * own: the agent keeps the one it was started with.
 */
public class LoadInfoResponse extends ConnectionParameters {
    /**
     * @param triggers whether the agent's triggers are enabled
     */
    public LoadInfoResponse(boolean triggers) {
        // Sends no configuration of its own; only the triggers flag is given.
        super(null, triggers);
    }
}
