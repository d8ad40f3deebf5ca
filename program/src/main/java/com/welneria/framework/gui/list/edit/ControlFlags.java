package com.welneria.framework.gui.list.edit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.welneria.framework.gui.SwingStyles;

/**
 * A panel of settings controls that can be part of a larger one: with a parent component, the
 * controls it flags are enabled while the parent is; labels, toggles and the panel itself let the
 * background show through.
 */
public class ControlFlags extends JPanel {

    /**
     * Subclasses that return true must also override getParentComponent, whose default is null.
     */
    protected boolean hasParentComponent() {
        return false;
    }

    protected JComponent getParentComponent() {
        return null;
    }

    protected <C extends JComponent> C applyFlags(C component) {
        // Only the panel itself, labels and buttons turn transparent; other controls keep their
        // own opacity.
        if (component == this || component instanceof JLabel || component instanceof AbstractButton) {
            component.setOpaque(false);
        }
        // The panel itself is never bound, only the controls it flags.
        if (component != this && hasParentComponent()) {
            SwingStyles.bindEnabled(component, getParentComponent());
        }
        return component;
    }
}
