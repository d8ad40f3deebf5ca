package com.zendeno.core.comm.data;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The agent's answer to `GET_EXECUTION_SITES`. The session only waits for it, so it carries
 * only the response header.
 */
public class ExecutionSitesData extends ProfilingData {

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
