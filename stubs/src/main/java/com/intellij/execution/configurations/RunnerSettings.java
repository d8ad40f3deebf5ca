package com.intellij.execution.configurations;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the settings that a program runner keeps for one run configuration.
public interface RunnerSettings {
}
