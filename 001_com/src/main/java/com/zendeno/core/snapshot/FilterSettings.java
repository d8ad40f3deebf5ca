package com.zendeno.core.snapshot;

import com.zendeno.core.model.FilterAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The filter rules of a session: which classes are profiled, compacted or ignored.
 */
public class FilterSettings {
    private final List<FilterAction.FilterRule> rules = new CopyOnWriteArrayList<FilterAction.FilterRule>();

    public List<FilterAction.FilterRule> getRules() {
        return rules;
    }
}
