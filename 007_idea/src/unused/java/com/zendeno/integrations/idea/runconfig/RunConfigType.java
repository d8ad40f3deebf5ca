/*
 * Supplies the runner behaviour for a profiler run configuration backed by RunSettings. It
 * recognises only those settings, creates fresh ones and a ConfigEditor to edit them, and rejects
 * a JVM path that ConfigUtil does not accept as a Java home. It turns the Java home resolved from
 * the SDK and project into the JVM that ProfilerService returns. Message keys and the
 * configuration name come from the STRINGS table, and the settings key is delegated to the
 * injected ConfigResolver.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.common.ConfigUtil;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.runner.ProfilerRunnerSettings;
import com.zendeno.integrations.idea.runner.RunnerState;
import com.zendeno.integrations.idea.util.ConfigResolver;
import com.zendeno.integrations.idea.util.MessageUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunConfigType extends RunnerState<RunSettings> {

    /**
     * Injected at construction and used only by resolveKey.
     */
    private final ConfigResolver resolver;

    // Strings are stored XOR-encoded and decoded once on class load.
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "", "", ""
    });

    /**
     * Each character is XORed with one of five keys picked by its index modulo 5, so the key
     * pattern repeats every five characters; for example index 7 gives 7 % 5 = 2 and key 85. An
     * empty entry stays empty, and intern() makes each result the canonical String instance.
     */
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 8;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 102;
                        break;
                    default:
                        key = 60;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    public RunConfigType(ConfigResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean accepts(RunnerSettings runnerSettings) {
        return runnerSettings instanceof RunSettings;
    }

    @Override
    public ProfilerRunnerSettings<?> createSettings() {
        return new RunSettings();
    }

    @Override
    public SettingsEditor<RunSettings> createEditor(@NotNull Project project) {
        return new ConfigEditor(project);
    }

    @Override
    public void validateSettings(RunSettings config) throws RuntimeConfigurationException {
        // A JVM path that fails the Java-home check stops the configuration with a localized
        // message; no other field is checked here.
        String jvmPath = config.JVM;
        if (!ConfigUtil.isJavaHomeCandidate(jvmPath)) {
            throw new RuntimeConfigurationException(
                    MessageUtil.getText(STRINGS[4]));
        }
    }

    @Override
    public String buildCommand(@Nullable Sdk sdk, @NotNull Project project, RunSettings config) {
        // The result is whatever ProfilerService maps the resolved Java home to, not the raw home
        // itself; the SDK may be null.
        JavaHomeResolveResult result = config.resolveJavaHome(sdk, project);
        String jvm = result.getJavaHome();
        String newJvm = ProfilerService.getInstance().resolveJvm(jvm);
        return newJvm;
    }

    @Override
    protected String getConfigName(RunProfile runProfile) {
        // Same name for every profile; the argument is ignored.
        return STRINGS[9];
    }

    @Override
    protected int resolveKey(RunSettings runSettings) {
        return resolver.resolve(runSettings);
    }
}
