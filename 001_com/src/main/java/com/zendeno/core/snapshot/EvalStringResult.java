package com.zendeno.core.snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a string expression that the heap walker evaluated on its objects.
 */
public class EvalStringResult extends ProfilingData {

    /**
     * The value of the expression for one object.
     */
    public static class Value {
        private final String text;

        public Value(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final String expression;
    private final List<Value> values = new ArrayList<Value>();

    public EvalStringResult(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public List<Value> getValues() {
        return values;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
