package com.zendeno.frontend.ui.detail;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.ui.detail.timeline.ZoomableView;

/**
 * An outside precondition of a view (for example a feature the profiled JVM records): the view is
 * shown only while its gate is active. {@link #refresh()} asks {@link #isAllowed()} again.
 *
 * @param <W> the window
 */
public abstract class ViewGate<W extends DialogHost> {

    private ZoomableView<W, ?> owner;
    /**
     * True until attached: a gate that was never attached counts as active.
     */
    private boolean active = true;

    /** Attaches the gate to its view and takes its first state. */
    public void attach(ZoomableView<W, ?> owner) {
        this.owner = owner;
        // Runs isAllowed right away, so isAllowed can use getOwner; a refresh before attach keeps
        // the last state.
        refresh();
    }

    public ZoomableView<W, ?> getOwner() {
        return owner;
    }

    public boolean isActive() {
        return active;
    }

    public void refresh() {
        if (owner != null) {
            active = isAllowed();
        }
    }

    protected abstract boolean isAllowed();
}
