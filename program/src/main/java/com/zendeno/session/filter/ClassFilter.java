package com.zendeno.session.filter;

import com.zendeno.core.model.FilterAction;

/**
 * A filter of the session: the classes whose names match a pattern, and whether their methods
 * are profiled, compacted into their callers or ignored in the call tree.
 */
public class ClassFilter implements FilterAction.FilterRule {

    /**
     * Both fields are final, so to change a filter's action or pattern you replace the filter in
     * the list.
     */
    private final FilterAction action;
    private final String pattern;

    public ClassFilter(FilterAction action, String pattern) {
        this.action = action;
        this.pattern = pattern;
    }

    @Override
    public String getPattern() {
        return pattern;
    }

    @Override
    public FilterAction getAction() {
        return action;
    }
}
