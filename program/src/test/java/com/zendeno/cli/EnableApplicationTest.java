package com.zendeno.cli;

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
 * jpenable as its user runs it, up to the attach of the native agent library, which this installation lacks: the
 * attach ends with the tool's message that the agent file is missing.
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
        // without class sharing, which jpenable would warn of first
        plain = TargetJvm.start(Arrays.asList("-Xshare:off"), false);
    }

    @AfterAll
    static void stopTargets() {
        profiled.destroy();
        plain.destroy();
    }

    @Test
    void listsUnprofiledJvmsAndAsksModeAndPort() throws Exception {
        Process jpenable = TargetJvm.begin(installation, EnableApplication.class);
        InputStream out = jpenable.getInputStream();
        String menu = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> TargetJvm.readUntilPrompt(out));
        OutputStream in = jpenable.getOutputStream();
        if (menu.endsWith("> ")) {
            String choice = TargetJvm.menuNumber(menu, plain.pid());
            assertTrue(choice != null, menu);
            assertNull(TargetJvm.menuNumber(menu, profiled.pid()), menu);
            in.write((choice + "\n").getBytes());
        } else {
            assertTrue(menu.startsWith("Connecting to ") && menu.contains("[" + plain.pid() + "]"), menu);
        }
        // GUI mode; a port out of range, then one in range
        in.write("1\n70000\n31999\n".getBytes());
        in.close();
        String rest = new String(out.readAllBytes());

        assertEquals(0, jpenable.waitFor());
        assertTrue(rest.contains("Invalid input. The port must be a number between 1 and 65535"), rest);
        assertTrue(rest.contains("ERROR: The agent could not be loaded: Agent file " + dir.resolve("java/dist/bin")), rest);
    }

    @Test
    void refusesProfiledJvm() throws Exception {
        TargetJvm.Result result = TargetJvm.run(installation, "", EnableApplication.class, "--pid=" + profiled.pid(),
                "--gui", "--port=31999", "--noinput");

        assertEquals(0, result.exitCode, result.err);
        assertEquals("The JVM with PID " + profiled.pid() + " is not unprofiled.\n", result.out);
    }

    @Test
    void reportsIncompleteOptionsWithoutInput() throws Exception {
        TargetJvm.Result result = TargetJvm.run(installation, "", EnableApplication.class, "-n", "-g");

        assertEquals("Usage error: Specify --port.\n", result.err);
        assertTrue(result.out.startsWith("Usage: jpenable [options]"), result.out);
    }

    @Test
    void offlineModeWithoutInputNeedsSessionOfConfigFile() throws Exception {
        Path config = Files.writeString(dir.resolve("config.xml"),
                "<config><sessions><session id=\"1\" name=\"One\"/><session id=\"2\" name=\"Two\"/></sessions></config>");
        TargetJvm.Result result = TargetJvm.run(installation, "", EnableApplication.class, "-d", String.valueOf(plain.pid()),
                "-o", "--config=" + config, "--id=7", "-n");

        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.out.contains("The session with ID 7 does not exist in the specified config file.\n"
                + "Please specify the --id argument with a correct session ID."), result.out);
        assertFalse(result.out.contains("agent could not be loaded"), result.out);
    }
}
