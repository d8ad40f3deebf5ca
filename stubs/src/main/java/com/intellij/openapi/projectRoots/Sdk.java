package com.intellij.openapi.projectRoots;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a JDK configured in the IDE.
public interface Sdk {
    String getHomePath();
}
