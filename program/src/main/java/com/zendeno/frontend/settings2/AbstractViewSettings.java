package com.zendeno.frontend.settings2;

import com.zendeno.frontend.base.DialogHost;

/**
 * AbstractGridViewSettings with the hook that tells whether the view's charts mark snapshot points
 * with a symbol (a comparison's telemetries do, with a symbol setting of their own); subclasses get
 * the grid line setting unchanged.
 */
public abstract class AbstractViewSettings<F extends DialogHost> extends AbstractGridViewSettings<F> {

    protected AbstractViewSettings(F owner) {
        super(owner);
    }

    /** Whether the view's charts mark snapshot points with a symbol; none by default. */
    protected boolean hasSnapshotSymbols() {
        return false;
    }

}
