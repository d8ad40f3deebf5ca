package com.zendeno.integrations.common;

import com.zendeno.integrations.dialogs.Platform;

import java.io.File;

/**
 * Checks of the IDE integrations' settings.
 */
public class ConfigUtil {

    public static boolean isMacOS() {
        return Platform.isMacOs();
    }

    /**
     * Whether the folder looks like the home of a JVM: it has a java executable in bin.
     */
    public static boolean isJavaHomeCandidate(String path) {
        // Null or blank is never a candidate. Surrounding spaces are ignored.
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        File bin = new File(path.trim(), "bin");
        // Both names are checked, so a Windows or Unix home is recognised on any host. isFile
        // keeps a directory named java from counting.
        return new File(bin, "java").isFile() || new File(bin, "java.exe").isFile();
    }
}
