package com.zendeno.common;

import com.zendeno.install.PathUtils;

/**
 * The platform the GUI runs on, as the installation's platform directories name it
 * (com.zendeno.loader.Platform).
 */
public final class Platform {
    public static final Platform CURRENT = new Platform(com.zendeno.loader.Platform.detectCurrent());

    private final com.zendeno.loader.Platform platform;

    private Platform(com.zendeno.loader.Platform platform) {
        this.platform = platform;
    }

    public boolean isWindows() {
        return platform == com.zendeno.loader.Platform.WINDOWS;
    }

    public boolean isMacOS() {
        return platform == com.zendeno.loader.Platform.MACOS;
    }

    /**
     * The macOS look and feel draws its default font large, so headers there grow less.
     */
    public boolean usesCompactFonts() {
        return isMacOS();
    }

    /**
     * The environment variable through which a started JVM finds the native agent library, e.g.
     * LD_LIBRARY_PATH.
     */
    public static String getLibraryEnvName() {
        return PathUtils.libraryPathEnvVar();
    }
}
