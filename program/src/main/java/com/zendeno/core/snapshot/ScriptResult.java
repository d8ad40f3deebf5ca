package com.zendeno.core.snapshot;

/**
 * The text that a script evaluated in the heap walker gives, or the error message of its failure.
 */
public class ScriptResult extends ProfilingData {

    private final String result;
    private final String errorMessage;

    /**
     * Neither argument is checked. The data never counts as failed, even with an error message,
     * because the base constructor used here leaves failed false.
     */
    public ScriptResult(String result, String errorMessage) {
        this.result = result;
        this.errorMessage = errorMessage;
    }

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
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
