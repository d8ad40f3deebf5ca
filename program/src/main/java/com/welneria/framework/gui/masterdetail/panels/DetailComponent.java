package com.welneria.framework.gui.masterdetail.panels;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component of a detail area (a script field with its edit button): its parts are registered so
 * that they let the background show through; embedded, it lies inside another detail component.
 */
public class DetailComponent extends JPanel {

    public DetailComponent() {
        // Transparent, so the background of the detail area shows through.
        setOpaque(false);
    }

    protected boolean isEmbedded() {
        return false;
    }

    protected <C extends JComponent> C registerComponent(C component) {
        // Other components, such as text fields, keep their own background.
        if (component instanceof JPanel || component instanceof JLabel || component instanceof AbstractButton) {
            component.setOpaque(false);
        }
        // Returned, so that a component can be created and registered in one expression.
        return component;
    }

    /** The component that takes the focus when the detail is to be edited. */
    public JComponent getEditorComponent() {
        // Subclasses return their editing field; the default is the whole component.
        return this;
    }
}
