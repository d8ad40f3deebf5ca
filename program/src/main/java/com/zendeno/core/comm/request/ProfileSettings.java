package com.zendeno.core.comm.request;

import com.zendeno.core.data.filter.SplitMergeState;

/**
 * The profiling settings that a view's data were recorded with, known to the agent by an id; they
 * hold which split nodes of the view's call trees are merged again (the merge action of the view
 * works on them).
 */
public abstract class ProfileSettings extends SplitMergeState {

    /**
     * The id that the agent knows the settings by.
     */
    public abstract int getConfigId();
}
