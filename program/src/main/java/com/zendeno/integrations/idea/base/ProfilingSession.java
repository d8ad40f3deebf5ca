/*
 * Base type for one profiling run, bound at construction to a request id and an IDE project that
 * never change afterwards. Subclasses decide whether the run can execute and how it executes. The
 * static debugMode flag is one value shared by every session.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * A profiling session.
 */
public abstract class ProfilingSession {
  private final String requestId;

  private final Project project;

  protected ProfilingSession(@NotNull String requestId, @NotNull Project project) {
    this.requestId = requestId;
    this.project = project;
  }

  @NotNull
  String getRequestId() {
    return requestId;
  }

  @NotNull
  protected Project getProject() {
    return project;
  }

  protected abstract void execute();

  protected abstract boolean canExecute();


  public static boolean debugMode;
}
