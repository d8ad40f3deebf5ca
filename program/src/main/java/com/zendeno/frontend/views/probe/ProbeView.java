package com.zendeno.frontend.views.probe;

import com.zendeno.frontend.probe.ProbePanel;

/**
 * A probe's item in the window's view selector: the panel of the probe's views, whose tool bar
 * holds the actions that show them.
 */
public interface ProbeView {

    /** The panel of the probe's views, null before the probe has one. */
    ProbePanel getActionProvider();
}
