package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a run that starts a Java program: its JVM, class path, main class and arguments.
public interface JavaCommandLine extends RunProfileState {
    JavaParameters getJavaParameters() throws ExecutionException;
}
