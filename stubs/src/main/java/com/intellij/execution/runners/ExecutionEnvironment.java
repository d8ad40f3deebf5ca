package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// one run of a run configuration under a program runner: the project, the configuration, what it starts and
// the runner's settings for it.
public class ExecutionEnvironment {
    private final Project project;
    private final RunProfile runProfile;
    private final RunProfileState state;
    private final RunnerSettings runnerSettings;

    public ExecutionEnvironment(Project project, RunProfile runProfile, RunProfileState state,
                                RunnerSettings runnerSettings) {
        this.project = project;
        this.runProfile = runProfile;
        this.state = state;
        this.runnerSettings = runnerSettings;
    }

    public Project getProject() {
        return project;
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    public RunProfileState getState() {
        return state;
    }

    public RunnerSettings getRunnerSettings() {
        return runnerSettings;
    }
}
