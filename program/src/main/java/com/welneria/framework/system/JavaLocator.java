package com.welneria.framework.system;

import java.io.File;

/**
 * Where JDKs are usually installed on this platform.
 */
public class JavaLocator {
    /**
     * The usual directory that holds installed JDKs, or null if this machine has none.
     */
    public static File getDefaultDirectory() {
        // A missing os.name is read as empty, so it matches neither Windows nor macOS and the
        // Linux path is tried.
        String os = System.getProperty("os.name", "").toLowerCase();
        File directory;
        if (os.startsWith("windows")) {
            directory = new File(System.getenv().getOrDefault("ProgramFiles", "C:\\Program Files"), "Java");
        } else if (os.startsWith("mac")) {
            directory = new File("/Library/Java/JavaVirtualMachines");
        } else {
            directory = new File("/usr/lib/jvm");
        }
        // Null rather than a path that does not exist or is a plain file.
        return directory.isDirectory() ? directory : null;
    }
}
