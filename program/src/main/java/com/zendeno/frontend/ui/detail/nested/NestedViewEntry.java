package com.zendeno.frontend.ui.detail.nested;

import javax.swing.JComponent;

/**
 * A view that a {@link NestedViewContainer} shows in its place, one at a time: it is set up
 * ({@link #initView()}) the first time it is shown.
 */
public abstract class NestedViewEntry {

    /**
     * Never reset, so initView runs at most once, even if the view leaves its container and is
     * added again.
     */
    private boolean initialized;

    /** The component the container shows for the view. */
    public abstract JComponent getComponent();

    /** Sets the view up; called once, before it is first shown. */
    public void initView() {
    }

    /** Sets the view up if that has not happened yet. */
    final void ensureInitialized() {
        if (!initialized) {
            // The flag is set before initView, so a nested call does not set the view up twice,
            // and a failed initView is not retried.
            initialized = true;
            initView();
        }
    }

    /** The view is no longer shown by its container. */
    public void dispose() {
    }
}
