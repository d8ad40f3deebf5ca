package com.zendeno.core.session.mbean;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;

/**
 * The outcome of setting an MBean attribute: on failure the error message and the stack trace
 * of the exception, null when the attribute was set. Read from the agent's answer to
 * {@code MBEAN_SET_ATTRIBUTE}: both as {@link SerializationUtil#writeString} writes them.
 */
public class SetterResultData extends ProfilingData {
    /**
     * Both null when the attribute was set; a non-null message marks a failure.
     */
    private String errorMessage;
    private String stackTrace;

    /**
     * Used for reading.
     */
    public SetterResultData() {
    }

    public SetterResultData(String errorMessage, String stackTrace) {
        this.errorMessage = errorMessage;
        this.stackTrace = stackTrace;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * The message comes before the stack trace. OperationResultData reads its return value after
     * both, so this order must hold.
     */
    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        errorMessage = SerializationUtil.readString(input);
        stackTrace = SerializationUtil.readString(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        SerializationUtil.writeString(output, errorMessage);
        SerializationUtil.writeString(output, stackTrace);
    }

    /**
     * Transient and not persistent; OperationResultData inherits these flags.
     */
    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
