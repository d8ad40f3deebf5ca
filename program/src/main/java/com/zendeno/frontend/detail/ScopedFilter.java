package com.zendeno.frontend.detail;

import com.welneria.framework.filter.ViewFilter;

/**
 * A view filter that knows what it filters: classes or payloads.
 */
public class ScopedFilter extends ViewFilter {
    /**
     * A new filter applies to classes until withScope says otherwise.
     */
    private FilterScope scope = FilterScope.CLASSES;

    /**
     * Returns this so the scope can be chained onto the construction.
     */
    public ScopedFilter withScope(FilterScope scope) {
        this.scope = scope;
        return this;
    }

    public FilterScope getScope() {
        return scope;
    }

    public boolean isClassFilter() {
        return scope == FilterScope.CLASSES;
    }

    @Override
    public boolean equals(Object o) {
        // Scope takes part in equality, so a class filter and a payload filter with equal settings
        // differ.
        return super.equals(o) && ((ScopedFilter) o).scope == scope;
    }

    @Override
    public int hashCode() {
        // Combines the scope the same way as equals, keeping hashCode consistent with it.
        return super.hashCode() * 31 + scope.hashCode();
    }
}
