package com.zendeno.frontend.ui.view.timeline;

import com.zendeno.config.views.options.GraphType;

/**
 * A timeline item drawn as a chart of its own style.
 */
public interface ChartVisual {

    /**
     * The graph type that decides how this item's data is painted.
     */
    GraphType getChartStyle();
}
