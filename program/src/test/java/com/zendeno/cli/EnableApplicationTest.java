package com.zendeno.cli;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;
import com.zendeno.attach.JvmProcess;
import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * jpenable as its user runs it: the native agent library (its stand-in, in the installation) attached in GUI and in
 * offline mode, and the JVM then profiled; the refusals.
 */
class EnableApplicationTest {
    @TempDir
    static Path dir;
    private static List<String> installation;
    private static Process profiled;
    private static Process plain;

    @BeforeAll
    static void startTargets() throws Exception {
        installation = TargetJvm.installation(dir);
        profiled = TargetJvm.start(Collections.emptyList(), true);
        plain = unprofiled();
    }

    /** A JVM without class sharing, which jpenable would warn of first. */
    private static Process unprofiled() throws Exception {
        // Started without the agent; `TargetJvm.start`'s second argument is false, as for the
        // other unprofiled JVMs.
        return TargetJvm.start(Arrays.asList("-Xshare:off"), false);
    }

    private static JvmProcess jvm(Process process) throws Exception {
        // `VirtualMachine.list` gives the JVMs this user can attach to; a descriptor's id is the
        // pid as text.
        for (VirtualMachineDescriptor vmd : VirtualMachine.list()) {
            if (vmd.id().equals(String.valueOf(process.pid()))) {
                return JvmProcess.create(vmd);
            }
        }
        throw new AssertionError("no JVM " + process.pid());
    }

    @AfterAll
    static void stopTargets() {
        profiled.destroy();
        plain.destroy();
    }

    @Test
    void listsUnprofiledJvmsAndAttachesAgentOnChosenPort() throws Exception {
        // A fresh JVM for each attaching test, since the agent stays loaded once attached. The
        // shared plain JVM is only ever refused, so it stays unprofiled.
        Process target = unprofiled();
        try {
            Process jpenable = TargetJvm.begin(installation, EnableApplication.class);
            InputStream out = jpenable.getInputStream();
            String menu = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> TargetJvm.readUntilPrompt(out));
            OutputStream in = jpenable.getOutputStream();
            String choice = TargetJvm.menuNumber(menu, target.pid());
            assertTrue(choice != null, menu);
            // A JVM that is already profiled is not offered.
            assertNull(TargetJvm.menuNumber(menu, profiled.pid()), menu);
            // GUI mode; a port out of range, then one in range
            in.write((choice + "\n1\n70000\n31999\n").getBytes());
            in.close();
            String rest = new String(out.readAllBytes());

            assertEquals(0, jpenable.waitFor());
            assertTrue(rest.contains("Invalid input. The port must be a number between 1 and 65535"), rest);
            assertTrue(rest.contains("You can now use the ZendeNo GUI to connect on port 31999"), rest);
            JvmProcess jvm = jvm(target);
            assertTrue(jvm.isLoaded() && !jvm.isOffline());
            assertEquals(31999, jvm.getPort());
        } finally {
            target.destroy();
        }
    }

    @Test
    void offlineModeAttachesAgentThatRunsTheSessionsTriggers() throws Exception {
        Path dump = dir.resolve("start.hprof");
        // Session 2 writes a heap dump to `dump` when the JVM starts. Its appearance shows that
        // the agent read the config and ran the trigger.
        Path config = Files.writeString(dir.resolve("offline.xml"), "<config><sessions><session id=\"2\" name=\"Two\"><triggers>"
                + "<jvmStart><actions><hprofHeapdump file=\"" + dump + "\"/></actions></jvmStart></triggers></session></sessions></config>");
        Process target = unprofiled();
        try {
            // This selects the pid, offline mode, config file and session, with -n so that nothing
            // is read from stdin.
            TargetJvm.Result result = TargetJvm.run(installation, "", EnableApplication.class, "-d", String.valueOf(target.pid()),
                    "-o", "--config=" + config, "--id=2", "-n");

            assertEquals(0, result.exitCode, result.err);
            assertTrue(result.out.contains("You can now use the jpcontroller utility to start recording."), result.out);
            assertTrue(jvm(target).isOffline());
            // the agent's trigger thread reads the session from the config file
            for (int i = 0; i < 100 && !Files.exists(dump); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.exists(dump));
        } finally {
            target.destroy();
        }
    }

    @Test
    void offlineModeAsksAgainForAFileThatIsNoConfigFile() throws Exception {
        Path notes = Files.writeString(dir.resolve("notes.txt"), "not a config file");
        Path config = Files.writeString(dir.resolve("single.xml"), "<config><sessions><session id=\"4\" name=\"Four\"/></sessions></config>");
        Process target = unprofiled();
        try {
            // The first answer is a text file and is rejected. The second is a config with one
            // session, which is taken without --id.
            TargetJvm.Result result = TargetJvm.run(installation, notes + "\n" + config + "\n", EnableApplication.class,
                    "-d", String.valueOf(target.pid()), "-o");

            assertEquals(0, result.exitCode, result.err);
            assertTrue(result.out.contains("The specified file does not seem to be a ZendeNo config file."), result.out);
            assertTrue(result.out.contains("Using the single session in the config file."), result.out);
            assertTrue(jvm(target).isOffline());
        } finally {
            target.destroy();
        }
    }

    @Test
    void refusesProfiledJvm() throws Exception {
        TargetJvm.Result result = TargetJvm.run(installation, "", EnableApplication.class, "--pid=" + profiled.pid(),
                "--gui", "--port=31999", "--noinput");

        assertEquals(0, result.exitCode, result.err);
        // "not unprofiled" is the output as it stands.
        assertEquals("The JVM with PID " + profiled.pid() + " is not unprofiled.\n", result.out);
    }

    @Test
    void reportsIncompleteOptionsWithoutInput() throws Exception {
        // GUI mode without input needs --port. The usage error goes to stderr and the usage text
        // to stdout; the exit code is not checked.
        TargetJvm.Result result = TargetJvm.run(installation, "", EnableApplication.class, "-n", "-g");

        assertEquals("Usage error: Specify --port.\n", result.err);
        assertTrue(result.out.startsWith("Usage: jpenable [options]"), result.out);
    }

    @Test
    void offlineModeWithoutInputNeedsSessionOfConfigFile() throws Exception {
        Path config = Files.writeString(dir.resolve("config.xml"),
                "<config><sessions><session id=\"1\" name=\"One\"/><session id=\"2\" name=\"Two\"/></sessions></config>");
        // Session 7 is missing, so jpenable stops before loading the agent, which keeps the shared
        // plain JVM unprofiled.
        TargetJvm.Result result = TargetJvm.run(installation, "", EnableApplication.class, "-d", String.valueOf(plain.pid()),
                "-o", "--config=" + config, "--id=7", "-n");

        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.out.contains("The session with ID 7 does not exist in the specified config file.\n"
                + "Please specify the --id argument with a correct session ID."), result.out);
        assertFalse(result.out.contains("agent could not be loaded"), result.out);
    }
}
