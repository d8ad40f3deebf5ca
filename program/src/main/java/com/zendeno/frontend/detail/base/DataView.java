package com.zendeno.frontend.detail.base;

import com.zendeno.model.view.CallNodeSettings;

/**
 * A view whose values are shown with settings of the session (the probe hot spots' node
 * settings).
 */
public interface DataView {

    /** The session's settings of the view's values. */
    CallNodeSettings updateButtons();
}
