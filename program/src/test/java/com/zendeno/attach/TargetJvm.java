package com.zendeno.attach;

import com.sun.tools.attach.VirtualMachine;
import com.zendeno.install.PathUtils;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A JVM for the attach tools to work on (its main only waits), profiled if asked with the stand-in for the native
 * agent library that the build installs in target/bin, and runs of the tools' mains in JVMs of their own, the way their
 * users start them.
 */
public class TargetJvm {
    /**
     * Opens JDK-internal attach and jvmstat packages to the class path, for the tool mains that
     * use them.
     */
    public static final List<String> JDK_FLAGS = Arrays.asList("--add-exports", "jdk.attach/sun.tools.attach=ALL-UNNAMED",
            "--add-modules", "jdk.internal.jvmstat", "--add-exports", "jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED",
            "--add-exports", "jdk.internal.jvmstat/sun.jvmstat.perfdata.monitor.protocol.local=ALL-UNNAMED");

    public static void main(String[] args) throws InterruptedException {
        // Two minutes gives time for a test's attaches. The tests destroy it earlier.
        Thread.sleep(120_000);
    }

    /** The build's stand-in for the native agent library, in the platform directory beside target/bin/agent.jar. */
    public static Path agentLibrary() {
        // Picks the directory for this JVM's bitness, so the library matches the JVM that loads
        // it.
        return Paths.get("target/bin", PathUtils.platformName(PathUtils.is64BitPlatform()), JvmProcess.getNativeAgentFileName())
                .toAbsolutePath();
    }

    /** The VM option that loads the agent at the JVM's start with the given agent options. */
    public static String agentPath(String options) {
        // The agent options follow the library path after "=", as -agentpath takes them.
        return "-agentpath:" + agentLibrary() + "=" + options;
    }

    /** Starts a TargetJvm and returns once the attach API lists it. */
    public static Process start() throws Exception {
        return start(Collections.emptyList(), false);
    }

    /**
     * Starts a TargetJvm with the given VM options, with the agent if profiled, and returns once the attach API lists
     * it (as profiled, if so).
     */
    public static Process start(List<String> options, boolean profiled) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(java()));
        if (profiled) {
            command.add(agentPath("port=0"));
        }
        command.addAll(options);
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), TargetJvm.class.getName()));
        // inheritIO sends the target's output to the test's console. Pipes that nobody read could
        // fill up and block it.
        Process process = new ProcessBuilder(command).inheritIO().start();
        String pid = String.valueOf(process.pid());
        // Polls up to 100 × 100 ms = 10 s. A profiled JVM counts only once it reports the agent
        // loaded.
        for (int i = 0; i < 100; i++) {
            for (VirtualMachineDescriptor vmd : VirtualMachine.list()) {
                if (vmd.id().equals(pid) && (!profiled || JvmProcess.create(vmd).isLoaded())) {
                    return process;
                }
            }
            Thread.sleep(100);
        }
        // Ends the process so that a failed start leaves no JVM running.
        process.destroy();
        throw new IllegalStateException("target JVM not attachable");
    }

    /**
     * The system property that points the tools at an installation in dir (made here) with the platform directories and
     * the agent: agent.jar and the native agent library's stand-in.
     */
    public static List<String> installation(Path dir) throws IOException {
        Path bin = dir.resolve("java/dist/bin");
        // Creates both the 32- and 64-bit platform directories, under dist/bin and directly under
        // java.
        for (boolean is64Bit : new boolean[] {false, true}) {
            Files.createDirectories(bin.resolve(PathUtils.platformName(is64Bit)));
            Files.createDirectories(dir.resolve("java/" + PathUtils.platformName(is64Bit)));
        }
        Files.copy(Paths.get("target/bin/agent.jar"), bin.resolve("agent.jar"));
        Path library = agentLibrary();
        Files.copy(library, bin.resolve(library.getParent().getFileName()).resolve(library.getFileName()));
        // baseDir is dir/java, the parent of dist/bin.
        return Collections.singletonList("-Dzendeno.baseDir=" + dir.resolve("java"));
    }

    /** The installation in dir, as {@link #installation(Path)}, for a GUI whose settings are in home. */
    public static List<String> installation(Path dir, Path home) throws IOException {
        List<String> options = new ArrayList<String>(installation(dir));
        options.add("-Duser.home=" + home);
        return options;
    }

    /** Reads a tool's output up to its first prompt: "> ", "[y/N] " or a line "[default] ". */
    public static String readUntilPrompt(InputStream out) throws IOException {
        StringBuilder text = new StringBuilder();
        // Reads one byte at a time so it stops right at the prompt instead of blocking while the
        // tool waits for input. Each byte becomes one char, so only single-byte text reads back
        // right.
        for (int c; (c = out.read()) >= 0; ) {
            text.append((char) c);
            String line = text.substring(text.lastIndexOf("\n") + 1);
            // Only the current line is checked. A whole line like "[/tmp] " counts as a
            // default-value prompt.
            if (line.endsWith("> ") || line.endsWith("[y/N] ") || line.matches("\\[[^\\[]*\\] ")) {
                break;
            }
        }
        return text.toString();
    }

    /** The number under which a menu lists the JVM with this pid (its label may wrap), or null. */
    public static String menuNumber(String menu, long pid) {
        // Matches a line "N: " and its continuation lines, indented four spaces, up to "[pid]".
        // For example, "3: App\n    more [1234]" gives "3" for pid 1234.
        Matcher choice = Pattern.compile("(?m)^(\\d+): [^\\n]*(\\n    [^\\n]*)*\\[" + pid + "\\]").matcher(menu);
        return choice.find() ? choice.group(1) : null;
    }

    public static String java() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    public static class Result {
        public final int exitCode;
        public final String out;
        public final String err;

        Result(int exitCode, String out, String err) {
            this.exitCode = exitCode;
            this.out = out;
            this.err = err;
        }
    }

    /** Runs a main class with the JDK flags, the test class path and the given system properties and input. */
    public static Result run(List<String> properties, String input, Class<?> mainClass, String... args) throws Exception {
        Process process = begin(properties, mainClass, args);
        // Input is written and closed first, so a tool reading stdin sees the end of its input.
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Both streams drain concurrently, so neither pipe fills up and stalls the child before
        // waitFor returns.
        CompletableFuture<String> out = read(process.getInputStream());
        CompletableFuture<String> err = read(process.getErrorStream());
        int exitCode = process.waitFor();
        return new Result(exitCode, out.get(), err.get());
    }

    public static Process begin(List<String> properties, Class<?> mainClass, String... args) throws IOException {
        // The JDK flags go right after the java command, among the VM options ahead of the main
        // class.
        List<String> command = new ArrayList<String>(JDK_FLAGS);
        command.add(0, java());
        command.addAll(properties);
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), mainClass.getName()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).start();
    }

    private static CompletableFuture<String> read(InputStream in) {
        return CompletableFuture.supplyAsync(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                in.transferTo(bytes);
            } catch (IOException ignored) {
            }
            return bytes.toString(StandardCharsets.UTF_8);
        });
    }
}
