package com.zendeno.core.snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts that an expression gave, one value for each object it was evaluated on.
 */
public class EvalStringResult extends ProfilingData {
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
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    public static class Value {
        private final String text;

        public Value(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
