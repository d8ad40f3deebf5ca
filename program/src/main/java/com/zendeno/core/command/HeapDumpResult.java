package com.zendeno.core.command;

/**
 * Why a stored analysis of a heap dump was not used, as the heap summary reports it.
 */
public enum HeapDumpResult {
    NO_ANALYSIS("No stored analysis was found."),
    DUMP_CHANGED("The heap dump has changed since it was analyzed."),
    OPTIONS_CHANGED("The analysis options have changed."),
    UNREADABLE("The stored analysis could not be read.");

    private final String message;

    HeapDumpResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The message, as the heap walker's notice shows the result. */
    @Override
    public String toString() {
        // Lets a result be shown directly as its message wherever it is turned into text.
        return getMessage();
    }
}
