package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathsList;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the class and source paths of a project's modules and libraries.
public abstract class OrderEnumerator {
    public static OrderEnumerator orderEntries(Project project) {
        return project.getService(OrderEnumerator.class);
    }

    public abstract PathsList getPathsList();

    public abstract PathsList getSourcePathsList();
}
