package com.zendeno.integrations.protocol;

/**
 * Told when ZendeNo cancels a profiling request.
 */
public interface CancelHandler {

    /**
     * The id is getId() of a request the IDE sent earlier.
     */
    void canceled(String aProfilingRequestId);
}
