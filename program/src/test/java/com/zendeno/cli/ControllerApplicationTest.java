package com.zendeno.cli;

import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * jpcontroller as its user runs it, against JVMs profiled with the native agent library's stand-in: by pid,
 * by host:port of a JMX connector that requires a password, and without an argument; a JVM without the agent.
 */
class ControllerApplicationTest {
    @TempDir
    static Path dir;
    private static List<String> installation;
    /** Profiled. */
    private static Process profiled;
    /** Profiled, its JMX connector at remotePort with a password. */
    private static Process remote;
    private static int remotePort;
    /** Not profiled, its JMX connector at plainPort. */
    private static Process plain;
    private static int plainPort;

    @BeforeAll
    static void startTargets() throws Exception {
        installation = TargetJvm.installation(dir);
        Path password = Files.writeString(dir.resolve("jmx.password"), "admin secret\n");
        Path access = Files.writeString(dir.resolve("jmx.access"), "admin readwrite\n");
        for (Path file : new Path[] {password, access}) {
            // The JDK's JMX agent refuses to start with a password file that other users can read.
            // This call fails on a file system without POSIX permissions.
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        }
        Files.createDirectories(dir.resolve("tmp"));
        // The temp directory is redirected so that the heap dump that the menu triggers can be
        // found there by its "jdm" name.
        profiled = TargetJvm.start(Arrays.asList("-Djava.io.tmpdir=" + dir.resolve("tmp")), true);
        remotePort = freePort();
        // This one is profiled and asks for a password. The plain JVM below needs none and has no
        // agent, which sets the two apart for the listing and for the MBean wait.
        remote = TargetJvm.start(jmxServer(remotePort, "-Dcom.sun.management.jmxremote.password.file=" + password,
                "-Dcom.sun.management.jmxremote.access.file=" + access), true);
        plainPort = freePort();
        plain = TargetJvm.start(jmxServer(plainPort, "-Dcom.sun.management.jmxremote.authenticate=false"), false);
    }

    private static List<String> jmxServer(int port, String... options) {
        List<String> result = new ArrayList<String>(Arrays.asList("-Dcom.sun.management.jmxremote.port=" + port,
                "-Dcom.sun.management.jmxremote.host=127.0.0.1", "-Djava.rmi.server.hostname=127.0.0.1",
                "-Dcom.sun.management.jmxremote.ssl=false"));
        result.addAll(Arrays.asList(options));
        return result;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return, so the target
        // JVM can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @AfterAll
    static void stopTargets() {
        Stream.of(profiled, remote, plain).forEach(Process::destroy);
    }

    @Test
    void menuChoicesByPidReachRemoteController() throws Exception {
        // heap dump; enable all triggers; a bookmark, which the agent's Java side hands to the native agent; exit
        TargetJvm.Result result = TargetJvm.run(installation, "5\n3\n1\n7\nFirst mark\n9\n", ControllerApplication.class,
                String.valueOf(profiled.pid()));

        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.out.contains("Connection established successfully."), result.out);
        // The -1 limit keeps trailing empty strings, so the piece count minus one is the number of
        // matches. There are three here: heap dump, triggers and bookmark.
        assertEquals(3, result.out.split("Operation successful.", -1).length - 1, result.out);
        try (Stream<Path> files = Files.list(dir.resolve("tmp"))) {
            assertTrue(files.anyMatch(file -> file.getFileName().toString().matches("jdm.*\\.hprof")));
        }
    }

    @Test
    void proposesTheNextSnapshotNumber() throws Exception {
        // save snapshot snap_19; save snapshot with the proposed name; exit
        TargetJvm.Result result = TargetJvm.run(installation, "8\nsnap_19\n8\n\n9\n", ControllerApplication.class,
                String.valueOf(profiled.pid()));

        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.out.contains("[snap_20.jps] Operation successful."), result.out);
    }

    @Test
    void asksForCredentialsAtHostPortUntilAccepted() throws Exception {
        // a wrong password, the right one; disable all triggers; exit
        TargetJvm.Result result = TargetJvm.run(installation, "admin\nwrong\nadmin\nsecret\n4\n1\n9\n",
                ControllerApplication.class, "localhost:" + remotePort);

        assertEquals(0, result.exitCode, result.err);
        // Authorization is asked once before each attempt: once for the wrong password, once for
        // the right one.
        assertEquals(2, result.out.split("requires authorization", -1).length - 1, result.out);
        assertTrue(result.out.contains("Connection established successfully."), result.out);
        assertTrue(result.out.contains("Operation successful."), result.out);
        // Choice 9 ends the session cleanly.
        assertFalse(result.out.contains("did not terminate properly"), result.out);
    }

    @Test
    void listsProfiledJvmsWithoutArgument() throws Exception {
        Process jpcontroller = TargetJvm.begin(installation, ControllerApplication.class);
        InputStream out = jpcontroller.getInputStream();
        // The read runs in another thread and is abandoned after 60 s, so a missing prompt fails
        // the test instead of hanging it.
        String menu = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> TargetJvm.readUntilPrompt(out));
        String choice = TargetJvm.menuNumber(menu, profiled.pid());

        assertNotNull(choice, menu);
        assertNotNull(TargetJvm.menuNumber(menu, remote.pid()), menu);
        // Only JVMs with the agent are offered: the remote one is, the plain one is not.
        assertNull(TargetJvm.menuNumber(menu, plain.pid()), menu);
        OutputStream in = jpcontroller.getOutputStream();
        in.write((choice + "\n9\n").getBytes());
        // Closing stdin ends the input; `readAllBytes` then returns once the process closes its
        // output.
        in.close();
        assertTrue(new String(out.readAllBytes()).contains("Connection established successfully."));
        assertEquals(0, jpcontroller.waitFor());
    }

    @Test
    void refusesJvmWithoutAgent() throws Exception {
        TargetJvm.Result result = TargetJvm.run(installation, "", ControllerApplication.class, String.valueOf(plain.pid()));

        assertEquals(0, result.exitCode, result.err);
        assertEquals("The JVM with PID " + plain.pid() + " is not profiled.\n", result.out);
    }

    @Test
    void waitsForMBeanThatNeverComes() throws Exception {
        List<String> properties = new ArrayList<String>(installation);
        // The wait for the MBean is cut to one second, since the plain JVM never registers it.
        properties.add("-Dzendeno.maxWait=1");
        // The host is empty, only the port is given.
        TargetJvm.Result result = TargetJvm.run(properties, "", ControllerApplication.class, ":" + plainPort);

        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.out.contains("ZendeNo MBean not found. Waiting for 1 seconds.\n.\n"
                + "ERROR: The ZendeNo MBean was not registered in the profiled JVM"), result.out);
    }

    @Test
    void reportsHostPortWithoutServer() throws Exception {
        // The port was just freed, so nothing listens there.
        TargetJvm.Result result = TargetJvm.run(installation, "", ControllerApplication.class, "localhost:" + freePort());

        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.out.contains("No connection to an MBean server at localhost:"), result.out);
    }
}
