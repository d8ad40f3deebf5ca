package com.zendeno.core.comm.processing;

import com.zendeno.core.session.Command;
import com.zendeno.core.snapshot.ProfilingData;

/**
 * Gives the data that the agent's answer to a command is read into.
 */
public interface ResponseProcessor {
    /**
     * @return new data to read the answer into, or null if the command has no answer of this kind
     */
    ProfilingData createResponse(Command command);
}
