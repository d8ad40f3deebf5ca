// Stand-in for the installer runtime's WinFileSystem: the Windows directory and shell folders, read from the
// environment. Off Windows there are none, and the calls refuse with UnsupportedOperationException.
package com.install4j.api.windows;

import com.install4j.api.Util;

import java.io.File;

public class WinFileSystem {
    public static File getWindowsDirectory() {
        String dir = windowsOnly("SystemRoot");
        return new File(dir != null ? dir : System.getenv("windir"));
    }

    /**
     * allUsers is ignored here; the installer runtime gives the all-users folder.
     */
    public static File getSpecialFolder(SpecialFolder folder, boolean allUsers) {
        String dir = windowsOnly(folder.variable);
        return dir == null ? null : new File(dir);
    }

    private static String windowsOnly(String variable) {
        if (!Util.isWindows()) {
            throw new UnsupportedOperationException("not on Windows");
        }
        return System.getenv(variable);
    }
}
