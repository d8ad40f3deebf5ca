package com.zendeno.core.protocol.requests;

import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.zendeno.core.data.filter.SplitMergeState;

/**
 * What a thread tree panel copies into a request before it is sent ({@code applyDefaults}): the
 * merged splitting levels of its merge action and the quick search input of its tree (none for
 * null).
 */
public interface FilterSpec {
    /**
     * Both setters are called before sending, so the request carries the panel's state at that
     * moment.
     */
    void setExpandState(SplitMergeState expandState);

    void setSearchFilter(QuickSearchSnapshot searchFilter);
}
