package com.zendeno.integrations.dialogs;

import java.util.Locale;

/**
 * The operating system that the IDE runs on.
 */
public class Platform {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOs() {
        return OS_NAME.startsWith("mac");
    }
}
