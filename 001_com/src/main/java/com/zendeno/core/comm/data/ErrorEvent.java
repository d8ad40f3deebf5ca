package com.zendeno.core.comm.data;

import java.io.File;

/**
 * An error that a connection reports with its event: a message, the throwable and the file of the
 * heap dump analysis that it concerns, each may be null.
 */
public class ErrorEvent {
    private final String message;
    private final Throwable throwable;
    private final File file;

    public ErrorEvent(String message, Throwable throwable, File file) {
        this.message = message;
        this.throwable = throwable;
        this.file = file;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public File getFile() {
        return file;
    }
}
