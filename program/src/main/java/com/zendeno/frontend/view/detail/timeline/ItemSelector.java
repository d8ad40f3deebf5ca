package com.zendeno.frontend.view.detail.timeline;

import com.zendeno.frontend.ui.view.timeline.TimelineItem;

/**
 * Is handed the timeline item that the user chose, for example from a menu of the items.
 */
public interface ItemSelector<W, M> {

    /**
     * Called with the chosen item; W and M are as in TimelineView.
     */
    void select(TimelineItem<W, M> item);
}
