package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a way of running run configurations that a plugin registers (programRunner in its descriptor): the settings it
// keeps for each configuration, their editor and check, and the run itself.
public interface ProgramRunner {
    String getRunnerId();

    RunnerSettings createConfigurationData();

    SettingsEditor<?> getSettingsEditor(Project project);

    void checkConfiguration(RunnerSettings settings) throws RuntimeConfigurationException;

    void execute(ExecutionEnvironment environment) throws ExecutionException;
}
