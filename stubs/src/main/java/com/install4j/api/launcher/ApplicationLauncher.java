// Stand-in for the installer runtime's ApplicationLauncher, which starts the other launchers of an installation
// (setup wizard, updater, downloader) by their ID. No such launcher exists here: a separate start fails with an
// IOException, and an in-process start reports a failed exit to the callback.
package com.install4j.api.launcher;

import java.awt.Window;
import java.io.IOException;

public class ApplicationLauncher {
    public enum WindowMode {
        FRAME, DIALOG
    }

    public interface Callback {
        void exited(int exitValue);

        void prepareShutdown();
    }

    public static void launchApplication(String launcherId, String[] arguments, boolean blocking, Callback callback)
            throws IOException {
        throw new IOException("No launcher with ID " + launcherId + " in this installation");
    }

    public static void launchApplicationInProcess(String launcherId, String[] arguments, Callback callback,
                                                  WindowMode windowMode, Window owner) {
        System.err.println("No launcher with ID " + launcherId + " in this installation");
        if (callback != null) {
            callback.exited(1);
        }
    }
}
