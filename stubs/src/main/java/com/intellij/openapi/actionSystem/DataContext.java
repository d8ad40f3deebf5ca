package com.intellij.openapi.actionSystem;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the data (project, editor …) of the place an action is invoked in.
public interface DataContext {
    Object getData(String dataId);
}
