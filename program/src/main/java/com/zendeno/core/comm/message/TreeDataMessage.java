package com.zendeno.core.comm.message;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The agent's notice that call tree data changed; the call tree views listen for it. It
 * carries only the response header.
 */
public class TreeDataMessage extends ProfilingData {

    /**
     * Has no fields of its own, so what is read and written is ProfilingData's header only.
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
