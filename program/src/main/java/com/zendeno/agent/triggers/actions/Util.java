package com.zendeno.agent.triggers.actions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the dump and snapshot actions.
 */
public class Util {

    private Util() {
    }

    /**
     * The file name with the suffix added if it lacks it. With number set, "_1", "_2", ... is
     * inserted before the suffix, the first number whose file does not exist yet.
     */
    public static String getSnapshotFilename(String fileName, String suffix, boolean number) {
        // A present suffix is stripped first, so "dump.hprof" with ".hprof" gives "dump_1.hprof",
        // not "dump.hprof_1.hprof".
        String base = fileName.endsWith(suffix) ? fileName.substring(0, fileName.length() - suffix.length()) : fileName;
        if (!number) {
            return base + suffix;
        }
        // There is no upper bound: with name_1 to name_3 present, the result is name_4.
        for (int i = 1; ; i++) {
            String candidate = base + "_" + i + suffix;
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
    }

    /**
     * Copies the input to its end; neither stream is closed.
     */
    public static void pumpStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Stops at the end of input, where read returns -1.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}
