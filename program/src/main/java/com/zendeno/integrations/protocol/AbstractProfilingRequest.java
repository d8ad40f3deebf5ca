package com.zendeno.integrations.protocol;

import java.util.UUID;

/**
 * A request from the IDE that opens a profiling session or a snapshot in ZendeNo. Its id names it in the
 * navigation and cancel requests that ZendeNo sends back.
 */
public abstract class AbstractProfilingRequest extends AbstractRequest {

    /**
     * A new random id for each request, fixed for its life and sent with it, so ZendeNo's
     * navigation and cancel requests can be matched to it.
     */
    private final String id = UUID.randomUUID().toString();
    private final boolean newWindow;
    private final String externalKey;

    /**
     * @param aNewWindow   whether ZendeNo opens a new window for the request
     * @param anExternalKey the key under which ZendeNo stores the session settings for the IDE's project, or null
     */
    protected AbstractProfilingRequest(boolean aNewWindow, String anExternalKey) {
        // Like every field here, these are part of the serialized form the other side reads.
        newWindow = aNewWindow;
        externalKey = anExternalKey;
    }

    public String getId() {
        return id;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    public String getExternalKey() {
        return externalKey;
    }
}
