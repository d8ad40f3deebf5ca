package com.intellij.execution.configurations;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// what a run configuration starts when it is run.
public interface RunProfileState {
}
