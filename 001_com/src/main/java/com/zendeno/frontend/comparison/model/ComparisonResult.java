package com.zendeno.frontend.comparison.model;

/**
 * The result of a comparison, computed from the context its wizard filled.
 */
public abstract class ComparisonResult {

    private final ComparisonContext context;

    protected ComparisonResult(ComparisonContext context) {
        this.context = context;
    }

    public ComparisonContext getContext() {
        return context;
    }
}
