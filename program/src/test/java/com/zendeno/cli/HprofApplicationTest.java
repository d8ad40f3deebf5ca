package com.zendeno.cli;

import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * jpdump as its user runs it: with --pid and --file, or with the prompts answered on stdin.
 */
class HprofApplicationTest {
    private static Process target;
    private static String pid;
    private static List<String> installation;

    @TempDir
    static Path installDir;
    /**
     * Each test gets its own output directory, while the installation is shared.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startTarget() throws Exception {
        installation = TargetJvm.installation(installDir);
        target = TargetJvm.start();
        pid = String.valueOf(target.pid());
    }

    @AfterAll
    static void stopTarget() {
        target.destroy();
    }

    private static boolean isHprof(Path file) throws Exception {
        // An HPROF file starts with the ASCII text "JAVA PROFILE". A file shorter than 12 bytes
        // throws here.
        return new String(Files.readAllBytes(file), 0, 12, StandardCharsets.US_ASCII).equals("JAVA PROFILE");
    }

    @Test
    void dumpsGivenPidToGivenFileAndAddsSuffixOnSecondRun() throws Exception {
        String file = dir.resolve("dump").toString();
        TargetJvm.Result first = TargetJvm.run(installation, "", HprofApplication.class, "--pid=" + pid, "--file=" + file);
        // Short options for the same pid and file. With dump.hprof already present, the second
        // dump is written to dump_1.hprof.
        TargetJvm.Result second = TargetJvm.run(installation, "", HprofApplication.class, "-p", pid, "-a", "-f", file);

        assertEquals(0, first.exitCode, first.err);
        assertTrue(first.out.contains("Creating heap dump file " + dir.resolve("dump.hprof")), first.out);
        assertTrue(isHprof(dir.resolve("dump.hprof")));
        assertEquals(0, second.exitCode, second.err);
        assertTrue(second.out.contains("The file name has been changed to dump_1.hprof"), second.out);
        assertTrue(isHprof(dir.resolve("dump_1.hprof")));
    }

    @Test
    void answersPromptsFromStdin() throws Exception {
        Process jpdump = TargetJvm.begin(installation, HprofApplication.class);
        InputStream out = jpdump.getInputStream();
        String menu = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> TargetJvm.readUntilPrompt(out));
        OutputStream in = jpdump.getOutputStream();
        // A prompt ending in "> " is the JVM list, and only then is a choice sent first.
        if (menu.endsWith("> ")) {
            // The JVMs of this machine are listed; the target is chosen by its number.
            String choice = TargetJvm.menuNumber(menu, target.pid());
            assertTrue(choice != null, menu);
            in.write((choice + "\n").getBytes());
        }
        // The "n" answers the next prompt. The file name is given without a suffix, and .hprof is
        // added.
        in.write(("n\n" + dir.resolve("asked") + "\n").getBytes());
        in.close();
        String rest = new String(out.readAllBytes());

        assertEquals(0, jpdump.waitFor());
        // The proposed file name starts with "vm_".
        assertTrue(rest.contains("Please enter a file name for saving the HPROF dump\n[vm_"), rest);
        assertTrue(isHprof(dir.resolve("asked.hprof")));
    }

    @Test
    void reportsPidWithoutJvm() throws Exception {
        // Pid 999999 is taken to have no JVM. The run still exits with 0 and writes nothing.
        TargetJvm.Result result = TargetJvm.run(installation, "", HprofApplication.class, "--pid=999999",
                "--file=" + dir.resolve("none"));

        assertEquals(0, result.exitCode);
        assertTrue(result.out.startsWith("No JVM with PID 999999 found that is running as the same user."), result.out);
        assertFalse(Files.exists(dir.resolve("none.hprof")));
    }
}
