package com.zendeno.platform;

import java.util.Locale;

/**
 * The operating system families the program tells apart; CURRENT is the one it runs on.
 */
public enum OperatingSystem {
    WINDOWS,
    MACOS,
    LINUX,
    UNIX;

    /**
     * Detected once, when the class loads; a missing os.name gives the empty string, which falls
     * through to UNIX.
     */
    public static final OperatingSystem CURRENT = detect(System.getProperty("os.name", ""));

    static OperatingSystem detect(String osName) {
        // The ENGLISH locale keeps the lowercasing locale-independent; under Turkish rules
        // "WINDOWS" would not become "windows".
        String name = osName.toLowerCase(Locale.ENGLISH);
        if (name.startsWith("windows")) {
            return WINDOWS;
        } else if (name.startsWith("mac")) {
            return MACOS;
        } else if (name.startsWith("linux")) {
            return LINUX;
        }
        // Any name without one of the three prefixes, such as "SunOS" or "FreeBSD", counts as
        // UNIX.
        return UNIX;
    }

    public boolean isWindows() {
        return this == WINDOWS;
    }
}
