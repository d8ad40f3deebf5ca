package com.zendeno.core.comm.data;

import com.zendeno.core.snapshot.ProfilingData;

import java.io.File;

/**
 * An error that a connection reports with its event: a message, the throwable and the file of the
 * heap dump analysis that it concerns, each may be null. It is the data of the event, as the
 * agent's answers are.
 */
public class ErrorEvent extends ProfilingData {

    /**
     * The message goes to ProfilingData. The throwable and the file go to fields this class
     * inherits, and each of them may be null.
     */
    public ErrorEvent(String message, Throwable throwable, File file) {
        super(message);
        this.exception = throwable;
        this.file = file;
    }

    public Throwable getThrowable() {
        return exception;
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
