package com.zendeno.frontend.ui.view.filter;

import com.zendeno.agent.probe.config.PayloadConfig;
import com.zendeno.frontend.views.common.FilterSearchList;

/**
 * Makes the payload filter of a probe call tree request from the view's footer: the payloads are
 * filtered by the footer's filter text.
 */
public final class PayloadConfigFactory {

    private PayloadConfigFactory() {
    }

    public static PayloadConfig create(FilterSearchList filterList) {
        // Takes the filter text as it is at this moment. A later edit of the footer needs a new
        // config.
        return new PayloadConfig(filterList.getFilterText());
    }
}
