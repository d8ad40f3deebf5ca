package com.zendeno.core.comm.request;

/**
 * The profiling settings that a view's data were recorded with, known to the agent by an id.
 */
public interface ProfileSettings {

    /**
     * The id that the agent knows the settings by.
     */
    int getConfigId();
}
