package com.zendeno.core.comm.event;

import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.snapshot.LoadInfo;

/**
 * Decides, from what the agent reports of the profiled JVM when the connection is made, the
 * parameters that the session sends to the agent.
 */
public interface LoadInfoHandler {
    /**
     * @return the parameters, or null to give up the connection
     */
    ConnectionParameters handleLoadInfo(LoadInfo loadInfo);
}
