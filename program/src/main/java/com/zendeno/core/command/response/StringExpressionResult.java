package com.zendeno.core.command.response;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The text that an expression gave for an object, or null.
 */
public class StringExpressionResult extends ProfilingData {
    private final String value;
    private final String expression;

    /**
     * Both fields are final, and value may be null. Unlike the other results, this one has no
     * error constructor.
     */
    public StringExpressionResult(String value, String expression) {
        this.value = value;
        this.expression = expression;
    }

    public String getValue() {
        return value;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
