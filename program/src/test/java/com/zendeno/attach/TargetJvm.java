package com.zendeno.attach;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * A JVM for the attach tools to work on (its main only waits), and runs of the tools' mains in JVMs of their own,
 * the way their users start them.
 */
public class TargetJvm {
    public static final List<String> JDK_FLAGS = Arrays.asList("--add-exports", "jdk.attach/sun.tools.attach=ALL-UNNAMED",
            "--add-modules", "jdk.internal.jvmstat", "--add-exports", "jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED",
            "--add-exports", "jdk.internal.jvmstat/sun.jvmstat.perfdata.monitor.protocol.local=ALL-UNNAMED");

    public static void main(String[] args) throws InterruptedException {
        Thread.sleep(120_000);
    }

    /** Starts a TargetJvm and returns once the attach API lists it. */
    public static Process start() throws Exception {
        Process process = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"), TargetJvm.class.getName())
                .inheritIO().start();
        String pid = String.valueOf(process.pid());
        for (int i = 0; i < 100; i++) {
            for (VirtualMachineDescriptor vmd : VirtualMachine.list()) {
                if (vmd.id().equals(pid)) {
                    return process;
                }
            }
            Thread.sleep(100);
        }
        process.destroy();
        throw new IllegalStateException("target JVM not attachable");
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
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        CompletableFuture<String> out = read(process.getInputStream());
        CompletableFuture<String> err = read(process.getErrorStream());
        int exitCode = process.waitFor();
        return new Result(exitCode, out.get(), err.get());
    }

    public static Process begin(List<String> properties, Class<?> mainClass, String... args) throws IOException {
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
