package com.zendeno.core.session.mbean;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The outcome of setting an MBean attribute: on failure the error message and the stack trace
 * of the exception, null when the attribute was set.
 */
public class SetterResultData extends ProfilingData {
    private final String errorMessage;
    private final String stackTrace;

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

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
