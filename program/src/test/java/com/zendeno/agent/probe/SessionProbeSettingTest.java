package com.zendeno.agent.probe;

import com.zendeno.agent.ProfiledJvm;
import com.zendeno.agent.probe.builtin.ServletConfiguration;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.attach.TargetJvm;
import com.zendeno.session.AppContext;
import com.zendeno.session.ProbeData;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.probe.ProbeSetting;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A probe's settings as the session saves them into the config file, read by the agent of a JVM that is launched
 * with that file and the session's id.
 */
class SessionProbeSettingTest {

    /**
     * Prints the servlet probe's "show full URLs" setting once the agent has read its configuration.
     */
    public static class ServletSettingJvm {
        public static void main(String[] args) throws Exception {
            // The agent may read its configuration after main has started, so this polls for up to
            // about 5 seconds.
            for (int i = 0; i < 50; i++) {
                ProbeContext2 context = ProbeHandler.getJavaCollector().getProbeContext(ProbeData.SERVLET.getClassName());
                BaseProbe probe = context == null ? null : (BaseProbe)context.getProbe();
                if (probe != null && probe.getConfiguration() instanceof ServletConfiguration) {
                    System.out.println(probe.isEnabled() + " " + ((ServletConfiguration)probe.getConfiguration()).isIncludeQuery());
                    return;
                }
                Thread.sleep(100);
            }
            // The test then fails on this text instead of on an empty output.
            System.out.println("not configured");
        }
    }

    @Test
    void probeSettingOfTheSessionReachesTheAgentsProbe(@TempDir Path dir) throws Exception {
        File configFile = dir.resolve("sessions.xml").toFile();
        AppContext context = new AppContext(configFile);
        SessionConfig session = new SessionConfig();
        // Matches the id=1 that ProfiledJvm.options passes to the agent.
        session.setId("1");
        session.setProbeEnabled(ProbeData.SERVLET.getId(), true);
        ProbeSetting setting = session.getProbeSetting(ProbeData.SERVLET.getId());
        ((ServletConfiguration)setting.getProbeConfig()).setIncludeQuery(true);
        context.getSessions().add(session);
        context.save();

        // The saved file is read back and written as the profiled JVM's config.xml.
        TargetJvm.Result result = TargetJvm.run(ProfiledJvm.options(dir, Files.readString(configFile.toPath())), "", ServletSettingJvm.class);

        assertEquals(0, result.exitCode, result.err);
        // The first value is whether the probe is enabled, the second the include-query setting.
        assertEquals("true true", result.out.trim(), result.err);
    }
}
