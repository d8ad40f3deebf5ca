package com.zendeno.cli;

import com.zendeno.attach.TargetJvm;
import com.zendeno.install.PathUtils;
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
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    @TempDir
    static Path installDir;
    @TempDir
    Path dir;

    @BeforeAll
    static void startTarget() throws Exception {
        // The installation's platform directories, in the layouts AppPaths looks for.
        for (boolean is64Bit : new boolean[] {false, true}) {
            Files.createDirectories(installDir.resolve("java/dist/bin/" + PathUtils.platformName(is64Bit)));
            Files.createDirectories(installDir.resolve("java/" + PathUtils.platformName(is64Bit)));
        }
        target = TargetJvm.start();
        pid = String.valueOf(target.pid());
    }

    @AfterAll
    static void stopTarget() {
        target.destroy();
    }

    private static List<String> baseDir() {
        return Collections.singletonList("-Dzendeno.baseDir=" + installDir.resolve("java"));
    }

    private static boolean isHprof(Path file) throws Exception {
        return new String(Files.readAllBytes(file), 0, 12, StandardCharsets.US_ASCII).equals("JAVA PROFILE");
    }

    @Test
    void dumpsGivenPidToGivenFileAndAddsSuffixOnSecondRun() throws Exception {
        String file = dir.resolve("dump").toString();
        TargetJvm.Result first = TargetJvm.run(baseDir(), "", HprofApplication.class, "--pid=" + pid, "--file=" + file);
        TargetJvm.Result second = TargetJvm.run(baseDir(), "", HprofApplication.class, "-p", pid, "-a", "-f", file);

        assertEquals(0, first.exitCode, first.err);
        assertTrue(first.out.contains("Creating heap dump file " + dir.resolve("dump.hprof")), first.out);
        assertTrue(isHprof(dir.resolve("dump.hprof")));
        assertEquals(0, second.exitCode, second.err);
        assertTrue(second.out.contains("The file name has been changed to dump_1.hprof"), second.out);
        assertTrue(isHprof(dir.resolve("dump_1.hprof")));
    }

    @Test
    void answersPromptsFromStdin() throws Exception {
        Process jpdump = TargetJvm.begin(baseDir(), HprofApplication.class);
        InputStream out = jpdump.getInputStream();
        String menu = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> readUntilPrompt(out));
        OutputStream in = jpdump.getOutputStream();
        if (menu.endsWith("> ")) {
            // The JVMs of this machine are listed; the target is chosen by its number.
            Matcher choice = Pattern.compile("(?m)^(\\d+): [^\\n]*(\\n    [^\\n]*)*\\[" + pid + "\\]").matcher(menu);
            assertTrue(choice.find(), menu);
            in.write((choice.group(1) + "\n").getBytes());
        }
        in.write(("n\n" + dir.resolve("asked") + "\n").getBytes());
        in.close();
        String rest = new String(out.readAllBytes());

        assertEquals(0, jpdump.waitFor());
        assertTrue(rest.contains("Please enter a file name for saving the HPROF dump\n[vm_"), rest);
        assertTrue(isHprof(dir.resolve("asked.hprof")));
    }

    private static String readUntilPrompt(InputStream out) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c; (c = out.read()) >= 0; ) {
            text.append((char) c);
            if (text.toString().endsWith("> ") || text.toString().endsWith("[y/N] ")) {
                break;
            }
        }
        return text.toString();
    }

    @Test
    void reportsPidWithoutJvm() throws Exception {
        TargetJvm.Result result = TargetJvm.run(baseDir(), "", HprofApplication.class, "--pid=999999",
                "--file=" + dir.resolve("none"));

        assertEquals(0, result.exitCode);
        assertTrue(result.out.startsWith("No JVM with PID 999999 found that is running as the same user."), result.out);
        assertFalse(Files.exists(dir.resolve("none.hprof")));
    }
}
