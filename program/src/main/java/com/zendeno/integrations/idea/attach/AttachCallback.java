package com.zendeno.integrations.idea.attach;

import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.base.ProfilingSession;

import org.jetbrains.annotations.NotNull;

class AttachCallback extends ProfilingSession
{
    AttachCallback(@NotNull final Project project) {
        super(project.getLocationHash(), project);
    }
    
    @Override
    protected void execute() {
    }
    
    @Override
    protected boolean canExecute() {
        return this.getProject().isDisposed();
    }
}
