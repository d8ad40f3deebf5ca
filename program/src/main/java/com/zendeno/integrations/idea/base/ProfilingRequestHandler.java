/*
 * Base for handlers bound to one profiling request: each instance pairs a request id with an
 * IntelliJ project, and subclasses supply the availability check and the work that perform carries
 * out.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class ProfilingRequestHandler {

    private final String requestId;
    private final Project project;

    protected ProfilingRequestHandler(@NotNull String requestId, @NotNull Project project) {
        this.requestId = requestId;
        this.project = project;
    }

    @NotNull
    String getRequestId() {
        return requestId;
    }

    public static boolean enabled;

    @NotNull
    protected Project getProject() {
        return project;
    }

    protected abstract void perform();

    protected abstract boolean isAvailable();
}
