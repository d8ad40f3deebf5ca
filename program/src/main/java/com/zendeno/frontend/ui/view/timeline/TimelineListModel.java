package com.zendeno.frontend.ui.view.timeline;

import javax.swing.DefaultListModel;

/**
 * The elements that a timeline shows as rows, in their order.
 */
public class TimelineListModel extends DefaultListModel<Object> {

    /** Tells the listeners (the timeline) that the rows changed, e.g. their heights. */
    public void refresh() {
        // No event for an empty model, where the range 0 to -1 would name no element.
        if (getSize() > 0) {
            fireContentsChanged(this, 0, getSize() - 1);
        }
    }
}
