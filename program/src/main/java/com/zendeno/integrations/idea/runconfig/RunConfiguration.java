package com.zendeno.integrations.idea.runconfig;

import com.zendeno.integrations.idea.runner.RunnerState;

/**
 * Profiling settings that only say whether the profiler opens a new window.
 */
class RunConfiguration extends RunnerState<RunConfiguration> {
    /**
     * False by default, so no new window unless it is set.
     */
    public boolean WINDOW;
}
