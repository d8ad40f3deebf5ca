package com.zendeno.core.comm.request;

/**
 * A view's data or settings section that knows the profiling settings its data were recorded with.
 */
public interface ProfilingProvider {

    /**
     * The settings this provider's data were recorded with; their config id is how the agent knows
     * them.
     */
    ProfileSettings getProfileSettings();
}
