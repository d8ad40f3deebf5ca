package com.zendeno.frontend.detail.views;

import com.zendeno.frontend.j.TraceAware;

/**
 * A view that is refreshed from outside (its footer's view filter): asked through isVisibleFor
 * whether it shows a kind of data now, told by onRefresh2 to rebuild its content.
 */
public interface RefreshListener extends TraceAware {
    void onRefresh2();
}
