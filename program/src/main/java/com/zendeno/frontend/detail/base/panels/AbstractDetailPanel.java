package com.zendeno.frontend.detail.base.panels;

import com.zendeno.frontend.base.DialogHost;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of a view's detail (a probe's panel with its views) whose contents are made when it is
 * first activated ({@link #initializeContents}), not when it is created; each activation gives the
 * focus to its {@link #getDefaultFocusComponent default focus component}.
 *
 * @param <F> the window the panel is shown in
 */
@SuppressWarnings("serial")
public abstract class AbstractDetailPanel<F extends DialogHost> extends JPanel {
    private final Object owner;
    private boolean contentsInitialized;

    protected AbstractDetailPanel(Object owner) {
        this.owner = owner;
    }

    /** What the panel shows the detail of. */
    public Object getDetailOwner() {
        return owner;
    }

    /** Makes the panel's contents, on the first activation. */
    protected abstract void initializeContents();

    public boolean isContentsInitialized() {
        return contentsInitialized;
    }

    /** The panel is shown: its contents are made once, and the default component gets the focus. */
    public void onActivated() {
        if (!contentsInitialized) {
            // Set before initializeContents, so a nested activation does not build the contents
            // twice. If it throws, it is not retried.
            contentsInitialized = true;
            initializeContents();
        }
        JComponent focus = getDefaultFocusComponent();
        // With no focus component, the focus stays where it is.
        if (focus != null) {
            // This only requests the focus. The window may refuse the request, for example when it
            // is not active.
            focus.requestFocusInWindow();
        }
    }

    /** The component that gets the focus when the panel is activated, null for none. */
    public JComponent getDefaultFocusComponent() {
        return null;
    }
}
