package com.welneria.framework.gui;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An AncestorListener that focuses the component when it is added to an ancestor and,
 * if requested, removes itself afterwards.
 * 
 */
public class FocusOnAncestor implements AncestorListener {
    private boolean removeAfterFocus;

    public FocusOnAncestor() {
        this(true);
    }

    public FocusOnAncestor(boolean removeAfterFocus) {
        this.removeAfterFocus = removeAfterFocus;
    }

    public void ancestorAdded(AncestorEvent event) {
        JComponent component = event.getComponent();
        // Focus is requested only once the component is in a hierarchy; earlier requests would
        // have no window to act in.
        component.requestFocusInWindow();
        // By default the listener removes itself, so later re-parenting does not steal focus
        // again.
        if (removeAfterFocus) {
            component.removeAncestorListener(this);
        }
    }

    public void ancestorMoved(AncestorEvent event) {
    }

    public void ancestorRemoved(AncestorEvent event) {
    }
}
