// Stand-in for the installer runtime's StartupNotification, through which a single-instance launcher hands the
// arguments of a second start to the running application. No such launcher runs here, so no listener is ever
// called.
package com.install4j.api.launcher;

public class StartupNotification {
    public interface Listener {
        void startupPerformed(String parameters);
    }

    public static void registerStartupListener(Listener startupListener) {
    }
}
