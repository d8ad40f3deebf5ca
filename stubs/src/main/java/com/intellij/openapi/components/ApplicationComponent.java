package com.intellij.openapi.components;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a plugin's part that the host creates and starts with the application.
public interface ApplicationComponent {
    void initComponent();

    void disposeComponent();

    String getComponentName();
}
