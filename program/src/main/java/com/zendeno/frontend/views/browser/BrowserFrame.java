package com.zendeno.frontend.views.browser;

import com.welneria.framework.gui.CustomFrame;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * A frame that shows one component outside the main window, such as a view in its own frame
 * (a {@code views.BrowserPanel}); the main panel asks the active frame for its content.
 */
@SuppressWarnings("serial")
public class BrowserFrame extends CustomFrame {
    private final Component content;

    public BrowserFrame(String title, Component content) {
        super(title);
        this.content = content;
        // The content fills the center of the frame, and getContent returns this same component.
        getContentPane().add(content, BorderLayout.CENTER);
    }

    public Component getContent() {
        return content;
    }
}
