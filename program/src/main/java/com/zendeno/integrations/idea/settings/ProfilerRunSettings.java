package com.zendeno.integrations.idea.settings;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.zendeno.integrations.idea.runner.RunnerState;

import java.io.File;

/**
 * The profiling settings of a run configuration: the JVM folder, and whether the profiler opens a new window.
 */
public class ProfilerRunSettings extends RunnerState<ProfilerRunSettings> {
    public String JVM;
    public boolean WINDOW;

    /**
     * The JVM folder that is set, else the home of the run configuration's JDK (empty without one).
     */
    public File resolveJvm(Sdk jdk, Project project) {
        // isEmpty treats null and "" alike, so an unset JVM folder falls back to the JDK.
        if (!StringUtil.isEmpty(JVM)) {
            return new File(JVM);
        }
        // Without a JDK or its home path this is an empty path, never null.
        return new File(jdk == null || jdk.getHomePath() == null ? "" : jdk.getHomePath());
    }
}
