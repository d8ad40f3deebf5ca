package com.zendeno.integrations.idea.runner;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

/**
 * A way of profiling run configurations: its settings, their editor and check, and the JVM it runs them with.
 */
public abstract class ProfilerConfigurationBase<S extends RunnerState<S>> {

    /**
     * Checked before a RunnerSettings is cast to S.
     */
    public abstract boolean canHandle(RunnerSettings runnerSettings);

    public abstract RunnerState<?> createRunnerState();

    public abstract SettingsEditor<S> createSettingsEditor(Project project);

    public abstract void checkConfiguration(S runnerState) throws RuntimeConfigurationException;

    /**
     * The returned path is wrapped in a File for the profiling request.
     */
    public abstract String getJvmPath(Sdk jdk, Project project, S runnerState);

    /**
     * May be called with null: the runner's id is taken from getRunnerName(null).
     */
    protected abstract String getRunnerName(RunProfile runProfile);

    /**
     * ProfilerRunner runs only when this returns 0.
     */
    protected abstract int resolveSettings(S runnerState);
}
