package com.apple.eawt;

import java.awt.Desktop;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the macOS application object (the macOS-only com.apple.eawt API, which no registry
 * serves): hands on to java.awt.Desktop, which on JDK 17 runs the About and Quit menu items of
 * the application menu where the platform has them, and does nothing elsewhere.
 */
public class Application {
    private static final Application INSTANCE = new Application();

    private final List<ApplicationListener> listeners = new CopyOnWriteArrayList<ApplicationListener>();

    private Application() {
    }

    public static Application getApplication() {
        return INSTANCE;
    }

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
        if (supports(Desktop.Action.APP_QUIT_HANDLER)) {
            // A listener that leaves the event unhandled keeps the application running.
            Desktop.getDesktop().setQuitHandler((e, response) -> {
                ApplicationEvent event = new ApplicationEvent(this);
                for (ApplicationListener l : listeners) {
                    l.handleQuit(event);
                }
                if (event.isHandled()) {
                    response.performQuit();
                } else {
                    response.cancelQuit();
                }
            });
        }
    }

    public void addAboutMenuItem() {
        if (supports(Desktop.Action.APP_ABOUT)) {
            // Unlike the macOS API, an About event left unhandled shows no default About box here;
            // the listeners are only told.
            Desktop.getDesktop().setAboutHandler(e -> {
                ApplicationEvent event = new ApplicationEvent(this);
                for (ApplicationListener l : listeners) {
                    l.handleAbout(event);
                }
            });
        }
    }

    public void removePreferencesMenuItem() {
        if (supports(Desktop.Action.APP_PREFERENCES)) {
            Desktop.getDesktop().setPreferencesHandler(null);
        }
    }

    private static boolean supports(Desktop.Action action) {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
    }
}
