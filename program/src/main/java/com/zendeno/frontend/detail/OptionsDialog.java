package com.zendeno.frontend.detail;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomFrame;

import java.awt.Window;

/**
 * The dialog of a view's settings: OK takes them into the view, which shows its data anew.
 */
@SuppressWarnings("serial")
public class OptionsDialog<V extends FilterProvider> extends ConfigurableDialog {
    /**
     * The view whose settings the dialog edits. OK takes the settings into this view.
     */
    private final V view;

    public OptionsDialog(Window owner, V view) {
        super(frameOf(owner));
        this.view = view;
    }

    private static CustomFrame frameOf(Window window) {
        // Walks up the owner chain to the nearest CustomFrame, starting with the given window
        // itself.
        for (Window w = window; w != null; w = w.getOwner()) {
            if (w instanceof CustomFrame) {
                return (CustomFrame) w;
            }
        }
        // Reached when no window in the chain is a CustomFrame, or when the owner is null.
        return null;
    }

    public V getView() {
        return view;
    }

    /** Whether the dialog was closed with OK. */
    public boolean isAccepted() {
        return !isCancelled();
    }
}
