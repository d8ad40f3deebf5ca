package com.zendeno.frontend.ui.view.timeline;

import com.welneria.framework.gui.viewselector.ItemNode;
import com.zendeno.core.data.DataSource;

/**
 * Something a timeline shows as a row: a named data source, how its values are plotted, and the
 * node of the view that shows it on its own.
 *
 * @param <W> the window of the timeline
 * @param <M> the plot model of the item
 */
public interface TimelineItem<W, M> {

    String getName();

    DataSource getData();

    M getPlotModel();

    /**
     * The view node where this item is shown by itself, apart from the timeline.
     */
    ItemNode getViewNode();
}
