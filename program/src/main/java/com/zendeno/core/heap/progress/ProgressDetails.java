package com.zendeno.core.heap.progress;

import com.zendeno.core.api.progress.ProgressType;

/**
 * What a running heap job is doing: the phase it is in and the message shown for it.
 */
public class ProgressDetails {
    private final ProgressType phase;
    private final String message;

    /**
     * The message is kept as given; ProgressUpdate.of passes an empty string rather than null.
     */
    public ProgressDetails(ProgressType phase, String message) {
        this.phase = phase;
        this.message = message;
    }

    public ProgressType getPhase() {
        return phase;
    }

    public String getMessage() {
        return message;
    }
}
