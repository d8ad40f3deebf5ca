package com.apple.eawt;

import java.util.EventListener;

/**
 * Stand-in for the macOS application listener (the macOS-only com.apple.eawt API, which no
 * registry serves): told of the About and Quit menu items.
 */
public interface ApplicationListener extends EventListener {
    void handleAbout(ApplicationEvent event);

    void handleQuit(ApplicationEvent event);
}
