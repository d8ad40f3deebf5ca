/*
 * Runner configuration for ProfilerRunSettings: it accepts only that settings type, creates fresh
 * settings states and supplies a ProfilerSettingsEditor for editing them. Validation checks that
 * the settings' JVM field is a Java home candidate. The JVM path comes from the settings, resolved
 * against the SDK and project and then passed through ProfilerService. Settings resolution is
 * handed to the injected RunSettingsResolver. A static initializer builds the shared string table
 * before any instance exists, and the error message and runner name are read from it.
 */
package com.zendeno.integrations.idea.settings;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.common.ConfigUtil;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.runner.ProfilerConfigurationBase;
import com.zendeno.integrations.idea.runner.RunnerState;
import com.zendeno.integrations.idea.util.ProfilerMessages;
import com.zendeno.integrations.idea.util.RunSettingsResolver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfilerRunnerConfig extends ProfilerConfigurationBase<ProfilerRunSettings> {
    /**
     * Supplied at construction; resolveSettings returns its result unchanged.
     */
    private final RunSettingsResolver resolver;
    public static boolean debugMode;
    /**
     * Filled once by the static initializer; index 0 is used by checkConfiguration and index 5 by
     * getRunnerName.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        // Each literal is stored XOR-encoded with a five-step key
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // The key depends on character position: for index 7, 7 % 5 = 2, so the third key
            // applies.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 30;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning lets equal decoded strings share one instance.
            encoded[index] = new String(chars).intern();
        }
        strings = encoded;
    }

    public ProfilerRunnerConfig(RunSettingsResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean canHandle(RunnerSettings runnerSettings) {
        return runnerSettings instanceof ProfilerRunSettings;
    }

    @Override
    public RunnerState<?> createRunnerState() {
        // Each call returns a new ProfilerRunSettings object.
        return new ProfilerRunSettings();
    }

    @Override
    public SettingsEditor<ProfilerRunSettings> createSettingsEditor(@NotNull Project project) {
        return new ProfilerSettingsEditor(project);
    }

    @Override
    public void checkConfiguration(ProfilerRunSettings runnerState) throws RuntimeConfigurationException {
        try {
            // The configuration is rejected when the JVM field is not a Java home candidate; the
            // message comes from ProfilerMessages, keyed by strings[0].
            if (!ConfigUtil.isJavaHomeCandidate(runnerState.JVM))
                throw new RuntimeConfigurationException(ProfilerMessages.getString(strings[0]));
        } catch (RuntimeConfigurationException e) {
            throw e;
        }
    }

    @Override
    public String getJvmPath(@Nullable Sdk jdk, @NotNull Project project, ProfilerRunSettings profilerRunSettings) {
        // The JVM is resolved from the run settings against the SDK and project, and then
        // ProfilerService resolves its path.
        return ProfilerService.getInstance().resolvePath(profilerRunSettings.resolveJvm(jdk, project).getPath());
    }

    @Override
    protected String getRunnerName(RunProfile runProfile) {
        // The same name is returned for every run profile, because the argument is never read.
        return strings[5];
    }

    @Override
    protected int resolveSettings(ProfilerRunSettings runnerState) {
        return this.resolver.resolve(runnerState);
    }
}
