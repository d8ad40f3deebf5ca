package com.zendeno.agent;

import com.zendeno.attach.TargetJvm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * A JVM that runs with the agent from its start (the native agent library's stand-in), offline with the session of
 * ID 1 of a configuration. Its main runs for the milliseconds of its argument.
 */
public class ProfiledJvm {
    /**
     * The options of a profiled JVM whose temporary files, and the configuration's file, go to the directory.
     */
    public static List<String> options(Path tempDir, String config) throws IOException {
        // The agent reads the configuration from this file, so it has to be written before the
        // options name it. An existing config.xml is overwritten.
        Path file = Files.writeString(tempDir.resolve("config.xml"), config);
        return Arrays.asList("-Djava.io.tmpdir=" + tempDir, TargetJvm.agentPath("port=0,offline,id=1,config=" + file));
    }

    /**
     * The first 12 bytes of the file, "JAVA PROFILE" for an HPROF heap dump.
     */
    public static String header(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // readNBytes returns fewer bytes for a shorter file, which gives a shorter string
            // instead of an exception.
            return new String(in.readNBytes(12), StandardCharsets.US_ASCII);
        }
    }

    public static void main(String[] args) throws Exception {
        // The first argument is required; without it this throws and the JVM exits with an error.
        Thread.sleep(Long.parseLong(args[0]));
    }
}
