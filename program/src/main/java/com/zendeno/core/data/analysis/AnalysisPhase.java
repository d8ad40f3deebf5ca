package com.zendeno.core.data.analysis;

/**
 * A background phase of the heap snapshot analysis that failed, with its error.
 */
public class AnalysisPhase {

    private final String name;
    /**
     * Both fields are final; the error is kept as given, with its stack trace and cause.
     */
    private final Throwable error;

    public AnalysisPhase(String name, Throwable error) {
        this.name = name;
        this.error = error;
    }

    public String getName() {
        return name;
    }

    public Throwable getError() {
        return error;
    }
}
