package com.zendeno.frontend.ui.view.timeline;

import com.zendeno.core.data.DataRow;

/**
 * What a timeline's rows come from: it makes the row of each element of the timeline's model.
 */
public interface TimelineOwner {

    /**
     * Must give the same row object for an element each time, since collapsed rows are matched by
     * identity.
     */
    DataRow toDataRow(Object element);
}
