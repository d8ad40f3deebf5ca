package com.zendeno.attach;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The helper processes that JvmProcess starts: AgentLoader (agent into a JVM, agent properties back) and
 * HeapDumper (HPROF dump of a JVM).
 */
class AttachHelperProcessesTest {
    /**
     * One target JVM for all tests, started once and destroyed after the last.
     */
    private static Process target;
    private static String pid;

    @TempDir
    Path dir;

    /** Writes its options, a file path, to show that the target ran it. */
    public static class MarkerAgent {
        /**
         * agentmain is the entry point for an agent loaded into a running JVM, named by
         * Agent-Class. The target finds the class on the test class path it shares.
         */
        public static void agentmain(String options) throws Exception {
            Files.writeString(Path.of(options), "loaded");
        }
    }

    @BeforeAll
    static void startTarget() throws Exception {
        target = TargetJvm.start();
        pid = String.valueOf(target.pid());
    }

    @AfterAll
    static void stopTarget() {
        target.destroy();
    }

    @Test
    void agentLoaderLoadsJavaAgentAndPrintsAgentProperties() throws Exception {
        File agentJar = dir.resolve("agent.jar").toFile();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Agent-Class", MarkerAgent.class.getName());
        // The jar holds only the manifest, because the agent class comes from the class path.
        new JarOutputStream(new FileOutputStream(agentJar), manifest).close();
        Path marker = dir.resolve("marker");

        // Arguments are the pid, the agent type, the agent file and the agent options, here the
        // marker path.
        TargetJvm.Result result = TargetJvm.run(Collections.emptyList(), "", AgentLoader.class, pid,
                AgentType.JAVA.toString(), agentJar.getPath(), marker.toString());

        assertEquals(0, result.exitCode, result.err);
        // The printed agent properties include the target's main class as sun.java.command.
        assertTrue(result.out.contains("sun.java.command=" + TargetJvm.class.getName()), result.out);
        assertEquals("loaded", Files.readString(marker));
    }

    @Test
    void agentLoaderFailsForMissingAgentFile() throws Exception {
        TargetJvm.Result result = TargetJvm.run(Collections.emptyList(), "", AgentLoader.class, pid,
                AgentType.NATIVE.toString(), dir.resolve("none.so").toString(), "");

        // A missing agent file gives exit code 1 and "not found" on stderr.
        assertEquals(1, result.exitCode);
        assertTrue(result.err.contains("not found"), result.err);
    }

    @Test
    void heapDumperWritesHprofOfTarget() throws Exception {
        Path dump = dir.resolve("target.hprof");

        TargetJvm.Result result = TargetJvm.run(Collections.emptyList(), "", HeapDumper.class, pid, dump.toString(), "true");

        assertEquals(0, result.exitCode, result.err);
        // HPROF files begin with "JAVA PROFILE", which the first 12 bytes cover.
        assertTrue(new String(Files.readAllBytes(dump), 0, 12).startsWith("JAVA PROFILE"));
    }

    @Test
    void heapDumperFailsForUnknownPid() throws Exception {
        // 999999 is used as a pid with no JVM behind it. The failure also leaves no dump file
        // behind.
        TargetJvm.Result result = TargetJvm.run(Collections.emptyList(), "", HeapDumper.class, "999999",
                dir.resolve("none.hprof").toString(), "false");

        assertEquals(1, result.exitCode);
        assertTrue(Files.notExists(dir.resolve("none.hprof")));
    }
}
