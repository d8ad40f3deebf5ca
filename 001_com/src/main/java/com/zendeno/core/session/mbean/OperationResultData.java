package com.zendeno.core.session.mbean;

/**
 * The outcome of invoking an MBean operation: its return value, or on failure the error
 * message and the stack trace of the exception.
 */
public class OperationResultData extends SetterResultData {
    private final Object returnValue;

    public OperationResultData(Object returnValue, String errorMessage, String stackTrace) {
        super(errorMessage, stackTrace);
        this.returnValue = returnValue;
    }

    public Object getReturnValue() {
        return returnValue;
    }
}
