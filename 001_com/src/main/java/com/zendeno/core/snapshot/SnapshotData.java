package com.zendeno.core.snapshot;

import com.zendeno.core.model.CallTrace;

/**
 * What the views keep in a snapshot beside the recorded data: the call tracer's traces.
 */
public class SnapshotData {

    private CallTrace[] callTraces;

    public CallTrace[] getCallTraces() {
        return callTraces;
    }

    public void setCallTraces(CallTrace[] callTraces) {
        this.callTraces = callTraces;
    }
}
