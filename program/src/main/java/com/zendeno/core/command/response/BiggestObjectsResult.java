package com.zendeno.core.command.response;

import com.zendeno.core.analysis.retained.RetainedSummary;
import com.zendeno.core.snapshot.ProfilingData;

/**
 * The biggest objects of a data set by retained size.
 */
public class BiggestObjectsResult extends ProfilingData {
    private RetainedSummary summary;

    /**
     * The summary is kept as given, not copied.
     */
    public BiggestObjectsResult(RetainedSummary summary) {
        this.summary = summary;
    }

    /**
     * The summary stays null when the result carries an error.
     */
    public BiggestObjectsResult(Throwable error) {
        super(error);
    }

    public RetainedSummary getSummary() {
        return summary;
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
