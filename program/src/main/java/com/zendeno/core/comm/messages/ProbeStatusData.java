package com.zendeno.core.comm.messages;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The agent's notice that the state of a probe's recording changed; the probe views take it
 * as their other messages. It carries only the response header.
 */
public class ProbeStatusData extends ProfilingData {

    /**
     * Has no fields of its own, so what is read and written is ProfilingData's response header
     * only.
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
