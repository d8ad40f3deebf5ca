package com.welneria.framework.gui;

import javax.swing.JComponent;

/** A component that names the component to focus in its place (in a CardPanel too). */
public interface FocusDelegate extends DefaultFocusProvider {
    JComponent getFocusComponent();

    /**
     * Implementers give only getFocusComponent; the default focus is the same component, so both
     * questions get one answer.
     */
    default JComponent getDefaultFocusComponent() {
        return getFocusComponent();
    }
}
