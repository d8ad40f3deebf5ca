package com.zendeno.integrations.idea.runner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.JavaCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.util.PathsList;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.base.ProfilingSession;
import com.zendeno.integrations.idea.settings.ProfilerRunSettings;
import com.zendeno.integrations.idea.settings.ProfilerRunnerConfig;
import com.zendeno.integrations.idea.util.ProjectFilter;
import com.zendeno.integrations.idea.util.RunSettingsResolver;
import com.zendeno.integrations.protocol.ProfilingRequest;

import java.io.File;

/**
 * The plugin's program runner (named in the plugin descriptor): profiles a Java run configuration. It keeps the
 * profiling settings of each run configuration ({@link ProfilerRunnerConfig}); a run sends the profiler's GUI a
 * {@link ProfilingRequest} with the run's class path, main class, arguments and working folder and the JVM of the
 * settings, and the GUI starts the program with profiling. Its resolver answers 0 when the settings can be run, else
 * shows why and answers 1.
 */
public class ProfilerRunner implements ProgramRunner, RunSettingsResolver {
    private final ProfilerConfigurationBase<ProfilerRunSettings> config = new ProfilerRunnerConfig(this);

    public String getRunnerId() {
        // Uses null, so the id does not depend on any run profile.
        return config.getRunnerName(null);
    }

    public RunnerSettings createConfigurationData() {
        return config.createRunnerState();
    }

    public SettingsEditor<?> getSettingsEditor(Project project) {
        return config.createSettingsEditor(project);
    }

    public void checkConfiguration(RunnerSettings settings) throws RuntimeConfigurationException {
        // Settings this config cannot handle pass without any check.
        if (config.canHandle(settings)) {
            config.checkConfiguration((ProfilerRunSettings) settings);
        }
    }

    public int resolve(ProfilerRunSettings settings) {
        try {
            config.checkConfiguration(settings);
            return 0;
        } catch (RuntimeConfigurationException e) {
            // The message is shown with no cause.
            ProfilerService.getInstance().showError(e.getMessage(), null);
            return 1;
        }
    }

    public void execute(ExecutionEnvironment environment) throws ExecutionException {
        ProfilerRunSettings settings = (ProfilerRunSettings) environment.getRunnerSettings();
        Project project = environment.getProject();
        // Returns silently when the project is rejected or the settings do not resolve to 0.
        if (!ProjectFilter.accept(project) || config.resolveSettings(settings) != 0) {
            return;
        }
        // Requires a Java run state. Any other state throws ClassCastException.
        JavaParameters parameters = ((JavaCommandLine) environment.getState()).getJavaParameters();
        String name = environment.getRunProfile().getName();
        String workingDirectory = parameters.getWorkingDirectory();
        // Source paths come from the whole project, and the class path from this run. A missing
        // working folder stays null.
        ProfilingRequest request = new ProfilingRequest(settings.WINDOW, name,
                toFiles(OrderEnumerator.orderEntries(project).getSourcePathsList()), toFiles(parameters.getClassPath()),
                parameters.getMainClass(), parameters.getProgramParametersList().getParametersString(),
                parameters.getVMParametersList().getParametersString(),
                workingDirectory == null ? null : new File(workingDirectory),
                new File(config.getJvmPath(parameters.getJdk(), project, settings)),
                project.getLocationHash() + '#' + name);
        ProfilerService.getInstance().sendRequest(request, new ProfilingSession(request.getId(), project) {
            protected void execute() {
            }

            protected boolean canExecute() {
                // True once the project is disposed, so SessionManager drops the session when the
                // next request registers.
                return getProject().isDisposed();
            }
        });
    }

    private static File[] toFiles(PathsList paths) {
        // Keeps the order of the paths list.
        return paths.getPathList().stream().map(File::new).toArray(File[]::new);
    }
}
