package com.zendeno.integrations.idea.util;

import com.zendeno.integrations.idea.settings.ProfilerRunSettings;

/**
 * Resolves a run configuration's profiling settings for the runner.
 */
public interface RunSettingsResolver {
    /**
     * Each implementation decides what the returned int means.
     */
    int resolve(ProfilerRunSettings runSettings);
}
