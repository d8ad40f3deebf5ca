package com.welneria.framework.gui.form.field;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that is one field of a form: its parts let the form's background show and, if the field
 * is read only, it can't be enabled.
 */
public class FieldPanel extends JPanel {

    public FieldPanel() {
        setOpaque(false);
    }

    /** Prepares a part of the field: it lets the background show through. */
    protected <C extends JComponent> C prepareComponent(C component) {
        component.setOpaque(false);
        return component;
    }

    protected boolean isReadOnly() {
        return false;
    }

    /** The part of the field that takes the focus; by default the panel itself. */
    protected JComponent getComponent() {
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A read-only field stays disabled whatever the caller asks; setEnabled(true) still leaves
        // it disabled.
        super.setEnabled(enabled && !isReadOnly());
    }

    @Override
    public boolean requestFocusInWindow() {
        // Without this check, a panel that is its own focus part would call its own override
        // without end.
        return getComponent() == this ? super.requestFocusInWindow() : getComponent().requestFocusInWindow();
    }
}
