package com.zendeno.integrations.protocol;

/**
 * Sent by ZendeNo when a profiling request could not be carried out or its session was refused.
 */
public class CancelRequest extends AbstractRequest {

    /**
     * Matches AbstractProfilingRequest.getId of the canceled request.
     */
    private final String profilingRequestId;

    public CancelRequest(String aProfilingRequestId) {
        profilingRequestId = aProfilingRequestId;
    }

    public String getProfilingRequestId() {
        return profilingRequestId;
    }
}
