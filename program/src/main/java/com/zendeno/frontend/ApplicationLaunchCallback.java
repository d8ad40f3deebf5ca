/*
 * Launcher callback tied to a FrontendApplication. exited clears its applicationLaunched flag
 * under launchLock, and prepareShutdown runs exitApplication with a null window on the Swing event
 * thread, waiting until it completes.
 */
package com.zendeno.frontend;

import com.install4j.api.launcher.ApplicationLauncher;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

class ApplicationLaunchCallback implements ApplicationLauncher.Callback {
    private final FrontendApplication frontendApplication;

    ApplicationLaunchCallback(FrontendApplication frontendApplication) {
        this.frontendApplication = frontendApplication;
    }

    /**
     * The exit code is ignored; only the launched flag is reset, under the same lock the
     * application uses.
     */
    public void exited(int i) {
        synchronized(frontendApplication.launchLock) {
            frontendApplication.applicationLaunched = false;
        }
    }

    public void prepareShutdown() {
        try {
            // invokeAndWait blocks until exitApplication has finished on the event thread. Errors
            // are only printed, and the method then returns normally.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frontendApplication.exitApplication((Window) null, true);
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
