package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the data keys that every place offers.
public class CommonDataKeys {
    public static final DataKey<Project> PROJECT = DataKey.create("project");
}
