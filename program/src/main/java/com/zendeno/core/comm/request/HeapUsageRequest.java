package com.zendeno.core.comm.request;

/**
 * Asks the agent for the heap usage; the flag is set on the first request after the GUI
 * subscribed to it.
 */
public class HeapUsageRequest extends BooleanRequest {

    public HeapUsageRequest() {
    }

    /**
     * On the wire the flag is the BooleanRequest's enabled value.
     */
    public HeapUsageRequest(boolean subscribe) {
        super(subscribe);
    }
}
