// Stand-in for the installer runtime's Util: operating system tests from the system properties, opening a URL
// with java.awt.Desktop, and the administrator check.
package com.install4j.api;

import java.awt.Desktop;
import java.net.URL;

public class Util {
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOS() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isSolaris() {
        return OS_NAME.startsWith("sunos") || OS_NAME.startsWith("solaris");
    }

    public static boolean isHpux() {
        return OS_NAME.startsWith("hp-ux");
    }

    public static boolean isAtLeastWindowsXP() {
        return isWindows() && windowsVersion() >= 5.1;
    }

    public static boolean isAtLeastWindowsVista() {
        return isWindows() && windowsVersion() >= 6.0;
    }

    private static double windowsVersion() {
        try {
            String[] parts = System.getProperty("os.version", "0").split("\\.");
            return Double.parseDouble(parts[0] + "." + (parts.length > 1 ? parts[1] : "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Windows: "net session" succeeds only for administrators; elsewhere the user must be root. */
    public static boolean hasFullAdminRights() {
        if (!isWindows()) {
            return "root".equals(System.getProperty("user.name"));
        }
        try {
            Process process = new ProcessBuilder("net", "session").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showUrl(URL url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(url.toURI());
            } else {
                new ProcessBuilder(isMacOS() ? "open" : isWindows() ? "explorer" : "xdg-open", url.toString()).start();
            }
        } catch (Exception e) {
            System.err.println("Could not open " + url + ": " + e);
        }
    }
}
