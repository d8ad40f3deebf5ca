package com.apple.eawt;

/**
 * Stand-in for the macOS application adapter (the macOS-only com.apple.eawt API, which no
 * registry serves): an {@link ApplicationListener} that ignores every event.
 */
public class ApplicationAdapter implements ApplicationListener {
    public void handleAbout(ApplicationEvent event) {
    }

    public void handleQuit(ApplicationEvent event) {
    }
}
