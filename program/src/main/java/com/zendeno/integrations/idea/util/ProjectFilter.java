package com.zendeno.integrations.idea.util;

import com.intellij.openapi.project.Project;

/**
 * Whether a project can still be profiled.
 */
public class ProjectFilter {

    public static boolean accept(Project project) {
        // A null project throws a NullPointerException here.
        return !project.isDisposed();
    }
}
