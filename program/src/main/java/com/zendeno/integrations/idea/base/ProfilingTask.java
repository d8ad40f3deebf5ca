/*
 * Base for a profiling run bound to one request id and one project. TaskRegistry keys tasks by
 * that id and prunes those whose isFinished returns true, and Navigator searches the task's
 * project.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class ProfilingTask {
    public static int flag;
    private final String profilingRequestId;

    private final Project project;

    protected ProfilingTask(@NotNull final String profilingRequestId, @NotNull final Project project) {
        super();
        this.profilingRequestId = profilingRequestId;
        this.project = project;
    }

    @NotNull
    String getProfilingRequestId() {
        return profilingRequestId;
    }

    @NotNull
    protected Project getProject() {
        return project;
    }

    protected abstract void cancel();

    protected abstract boolean isFinished();
}
