package com.zendeno.agent;

import com.zendeno.agent.triggers.TriggerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A JVM in which the agent's Java side starts the way the native agent starts it: {@link
 * Agent#vmInit} at the JVM's start, then the session configuration is read. The native agent hands
 * the configuration over through the native {@code Agent.getConfig}; here it is read from standard
 * input (read until the input is closed) and passed to the trigger manager's reading of it. An
 * argument gives the milliseconds to run on after that.
 */
public class ProfiledJvm {
    /**
     * The options of a profiled JVM whose temporary files go to the directory: the agent publishes
     * its properties through the JDK's perf counters and reads lock owners by reflection.
     */
    public static List<String> options(Path tempDir) {
        return Arrays.asList("-Djava.io.tmpdir=" + tempDir, "--add-exports", "java.base/jdk.internal.perf=ALL-UNNAMED",
                "--add-opens", "java.base/java.util.concurrent.locks=ALL-UNNAMED");
    }

    /**
     * The first 12 bytes of the file, "JAVA PROFILE" for an HPROF heap dump.
     */
    public static String header(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readNBytes(12), StandardCharsets.US_ASCII);
        }
    }

    public static void main(String[] args) throws Exception {
        Agent.vmInit(false);
        String config = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
        if (!config.isEmpty()) {
            Field triggers = TriggerManager.class.getDeclaredField("triggers");
            triggers.setAccessible(true);
            triggers.set(null, new ArrayList<Object>());
            Method readConfig = TriggerManager.class.getDeclaredMethod("readConfig", int.class, String.class, int[].class, String.class);
            readConfig.setAccessible(true);
            readConfig.invoke(null, 1, null, null, config);
        }
        if (args.length > 0) {
            Thread.sleep(Long.parseLong(args[0]));
        }
    }
}
