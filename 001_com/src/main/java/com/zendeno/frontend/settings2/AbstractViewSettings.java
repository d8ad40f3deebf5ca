package com.zendeno.frontend.settings2;

import com.zendeno.frontend.base.DialogHost;

/**
 * Adds nothing to AbstractGridViewSettings; subclasses get its grid line setting unchanged.
 */
public abstract class AbstractViewSettings<F extends DialogHost> extends AbstractGridViewSettings<F> {

    protected AbstractViewSettings(F owner) {
        super(owner);
    }

}
