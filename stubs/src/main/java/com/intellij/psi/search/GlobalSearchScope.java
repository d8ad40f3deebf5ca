package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// where a search looks: here always all of a project with its libraries.
public class GlobalSearchScope {
    private final Project project;

    private GlobalSearchScope(Project project) {
        this.project = project;
    }

    public static GlobalSearchScope allScope(Project project) {
        return new GlobalSearchScope(project);
    }
}
