package com.zendeno.frontend.settings.panels;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel with a view's settings that the view shows below its content, so that they can be
 * changed without the settings dialog.
 */
@SuppressWarnings("serial")
public abstract class SettingsPanel extends JPanel {
    protected SettingsPanel() {
        // BorderLayout, so subclasses place their content with BorderLayout constraints.
        super(new BorderLayout());
    }
}
