package com.zendeno.core.session.mbean;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;

import java.io.IOException;

/**
 * The outcome of invoking an MBean operation: its return value, or on failure the error
 * message and the stack trace of the exception. Read from the agent's answer to
 * {@code MBEAN_OPERATION}: the error as a setter's, then the return value as
 * {@link SerializationUtil#writeObject} writes it.
 */
public class OperationResultData extends SetterResultData {
    /**
     * Null when the operation returned null and also when it failed; the error message tells the
     * two apart.
     */
    private Object returnValue;

    /**
     * Used for reading.
     */
    public OperationResultData() {
    }

    public OperationResultData(Object returnValue, String errorMessage, String stackTrace) {
        super(errorMessage, stackTrace);
        this.returnValue = returnValue;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    /**
     * The error strings come first, read by SetterResultData through super, then the return value.
     * Write keeps the same order.
     */
    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        returnValue = SerializationUtil.readObject(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        SerializationUtil.writeObject(output, returnValue);
    }
}
