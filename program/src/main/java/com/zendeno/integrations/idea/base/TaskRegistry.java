/*
 * Maps profiling request ids to tasks so that navigation requests can reach their project.
 * Finished tasks are removed only when a new task is registered.
 */
package com.zendeno.integrations.idea.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class TaskRegistry {
    private final Map<String, ProfilingTask> tasks;

    TaskRegistry() {
        super();
        this.tasks = new HashMap<>();
    }

    @Nullable
    ProfilingTask find(final String profilingRequestId) {
        return this.tasks.get(profilingRequestId);
    }

    void register(final ProfilingTask profilingTask) {
        // Drop tasks that have already finished before adding the new one
        final Iterator<ProfilingTask> iterator = this.tasks.values().iterator();
        while (iterator.hasNext()) {
            final ProfilingTask registeredTask = iterator.next();
            if (registeredTask.isFinished()) {
                iterator.remove();
            }
        }
        // A task whose id is already present replaces the earlier one.
        this.tasks.put(profilingTask.getProfilingRequestId(), profilingTask);
    }
}
