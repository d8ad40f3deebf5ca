package com.zendeno.frontend.views.common.tree;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A cell renderer whose cells have regions with tool tips of their own (parts of a node's label).
 */
public interface RegionToolTipProvider {

    /** The tool tip of the region under the mouse in a cell with the given bounds, null for none. */
    String getRegionToolTip(MouseEvent event, Rectangle cellBounds);
}
