package com.zendeno.frontend.ui.base.probe;

import com.welneria.framework.gui.itemaction.ActionTarget;

/**
 * A probe link of a call tree node; clicking it opens the call tree of the probe with this id.
 */
public interface ProbeItem extends ActionTarget {
    /**
     * The id of the probe whose call tree the link opens.
     */
    int getProbeId();
}
