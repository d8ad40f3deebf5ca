package com.zendeno.frontend.views.monitors.threads;

import com.welneria.framework.gui.viewselector.ViewItem;

/**
 * The view of the monitor views' group that shows the threads, and through which another view
 * selects one of them before it switches to it.
 */
public interface ThreadSelectionView extends ViewItem {

    /**
     * The selector another view uses to pick a thread before switching to this view.
     */
    ThreadSelector getThreadSelector();
}
