package com.zendeno.integrations.idea.runner;

import com.intellij.execution.configurations.RunnerSettings;

/**
 * The settings that a profiling runner keeps for a run configuration ({@link ProfilerConfigurationBase} creates
 * them).
 */
public abstract class RunnerState<T extends RunnerState<T>> implements RunnerSettings {
    /**
     * Static, so one value is shared by the settings of every run configuration.
     */
    public static boolean flag;
}
