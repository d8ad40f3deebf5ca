package com.zendeno.frontend.shared.status;

import com.zendeno.frontend.FrontendWindow;

/**
 * Shows a view's status line in the status bar of its window.
 */
public class WindowStatusProvider implements StatusProvider {
    private final FrontendWindow window;

    public WindowStatusProvider(FrontendWindow window) {
        this.window = window;
    }

    @Override
    public void setStatus(String text) {
        // Null becomes the empty string, which the status bar shows as a cleared line.
        window.getStatusBar().setStatus(text == null ? "" : text);
    }
}
