package com.intellij.execution;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a run that can't be started.
public class ExecutionException extends Exception {
    public ExecutionException(String message) {
        super(message);
    }
}
