package com.zendeno.frontend.ui.components.filter;

import com.welneria.framework.filter.ViewFilter;
import com.zendeno.agent.probe.filter.ProbeFilter;
import com.zendeno.agent.util.MatchOptions;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.frontend.detail.ViewFilterPanel;

/**
 * Makes the payload filter of a view's filter field: the field's patterns, matched as its selected
 * filter's mode and options say (regular expressions in the regex mode).
 */
public class FilterFactory {
    private final String text;
    private final ViewFilter filter;

    private FilterFactory(String text, ViewFilter filter) {
        // A null text becomes empty, so the matcher and the probe filter never get null.
        this.text = text == null ? "" : text;
        this.filter = filter;
    }

    public static FilterFactory forPanel(ViewFilterPanel<?> panel) {
        return new FilterFactory(panel.getFilterText(), panel.getSelectedFilter());
    }

    public ProbeFilter build() {
        int flags = new MethodMatcher(text, filter).getMatchFlag();
        // With no selected filter the patterns are not treated as regular expressions, while the
        // match flags still come from a matcher given the null filter.
        boolean regex = filter != null && filter.getMode() == ViewFilter.Mode.REGEX;
        return new ProbeFilter(text, new MatchOptions.MatchOptionsBuilder(flags, regex));
    }
}
