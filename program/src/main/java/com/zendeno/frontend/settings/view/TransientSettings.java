package com.zendeno.frontend.settings.view;

/**
 * A view's settings dialog that tells whether its last showing changed something.
 */
public interface TransientSettings {

    boolean isChanged();

    /**
     * The holder of the flag sets it; setChanged(false) clears it.
     */
    void setChanged(boolean changed);
}
