package com.zendeno.core.comm.command;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The agent's notice that a command was executed on the profiled JVM; the views that show
 * what the commands changed (the telemetries) rebuild on it. It carries only the response header.
 */
public class TargetCommand extends ProfilingData {

    /**
     * Only the response header is carried, so the read and write of ProfilingData are used
     * unchanged.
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
