package com.welneria.framework.gui.panel.base;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A panel whose children show its background. */
public class BasePanel extends JPanel {
    public BasePanel() {
    }

    /** Prepares a child for the panel: it lets the panel's background show through. */
    public JComponent prepareChild(JComponent child) {
        // The child is changed and returned, so it can be prepared inside an add call.
        child.setOpaque(false);
        return child;
    }
}
