package com.zendeno.core.comm.messages;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * Tells the views to refresh what they show (the telemetry view its gates). It carries only
 * the response header.
 */
public class RefreshMessage extends ProfilingData {

    /**
     * Has no fields of its own; reading and writing cover the inherited header only.
     */
    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
