package com.intellij.execution.configurations;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a run configuration or anything else that can be run.
public interface RunProfile {
    String getName();
}
