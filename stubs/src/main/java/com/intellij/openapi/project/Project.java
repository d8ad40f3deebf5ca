package com.intellij.openapi.project;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// an open project, with the services the host keeps for it.
public interface Project {
    String getName();

    String getLocationHash();

    boolean isDisposed();

    <T> T getService(Class<T> serviceClass);
}
