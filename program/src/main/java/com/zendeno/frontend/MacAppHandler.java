/*
 * Hooks the application into the macOS application menu through the com.apple.eawt API. install()
 * registers a listener, removes the Preferences item and adds About. Quit requests are marked
 * unhandled and passed to the application's own exit routine; About opens the about dialog over
 * the main frame.
 */
package com.zendeno.frontend;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.welneria.framework.gui.CustomFrame;
import com.install4j.runtime.installer.platform.macos.MacFileAssociations;
import com.zendeno.frontend.dialog.AboutDialog;

public class MacAppHandler {
    public static void install() {
        Application.getApplication().addApplicationListener(new MacAppEventListener());
        Application.getApplication().removePreferencesMenuItem();
        Application.getApplication().addAboutMenuItem();
        MacFileAssociations.setHandleQuit(false);
    }

    public static void initialize() {
        // Only obtains the shared Application instance; no listener or menu change is made here.
        Application.getApplication();
    }

    private static class MacAppEventListener extends ApplicationAdapter {
        @Override
        public void handleQuit(ApplicationEvent applicationEvent) {
            applicationEvent.setHandled(false);
            FrontendApplication.getInstance().exitApplication(CustomFrame.getActiveFrame(), false);
        }

        @Override
        public void handleAbout(ApplicationEvent applicationEvent) {
            applicationEvent.setHandled(true);
            AboutDialog aboutDialog = new AboutDialog(new CustomFrame.OwnerFrame(CustomFrame.getMainFrame()));
            aboutDialog.setVisible(true);
        }
    }
}
