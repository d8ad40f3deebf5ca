package com.zendeno.agent.util;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The directory for the agent's temporary files (heap dumps, unpacked data) and small stream
 * helpers for them.
 */
public class TempDirectories {

    private TempDirectories() {
    }

    /**
     * The directory named by java.io.tmpdir, created if it does not exist yet.
     */
    public static File getTempDirectory() {
        // Read on every call, so a changed java.io.tmpdir takes effect.
        File dir = new File(System.getProperty("java.io.tmpdir"));
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File get() {
        return getTempDirectory();
    }

    /**
     * Strings that the native agent hands over as bytes are UTF-8 encoded.
     */
    public static String bytesToString(byte[] bytes) {
        // Invalid UTF-8 sequences become replacement characters instead of raising an exception.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Copies the input to its end; neither stream is closed.
     */
    public static void copyStream(InputStream in, DataOutput out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Stops at the end of input, where read returns -1.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}
