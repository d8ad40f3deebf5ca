package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.mbean.SerializationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The values of a string expression that the heap walker evaluated on its objects, as the agent
 * answers it: the value for each object, and the expression's message where it gave none (the
 * heap analysis makes the script's result of them).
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

    private String expression;
    /**
     * Final and never cleared: read adds to it, so reading twice into one object keeps the earlier
     * values.
     */
    private final List<Value> values = new ArrayList<Value>();

    /** An answer of the agent, which {@link #read} reads. */
    public EvalStringResult() {
    }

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
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Counts down from the count read; zero or a negative count adds no values.
        for (int i = input.readInt(); i > 0; i--) {
            values.add(new Value(SerializationUtil.readString(input)));
        }
        // Read after the values; it replaces any expression given to the constructor.
        expression = SerializationUtil.readString(input);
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
