package com.zendeno.core.heap.progress;

/**
 * A progress report of a heap job: the percentage done (-1 while it cannot be told), the
 * state of the job and the details of its current phase.
 */
public class ProgressUpdate {
    private final int percent;
    private final int state;
    private final ProgressDetails details;

    public ProgressUpdate(int percent, int state, ProgressDetails details) {
        this.percent = percent;
        this.state = state;
        this.details = details;
    }

    public int getPercent() {
        return percent;
    }

    public int getState() {
        return state;
    }

    public ProgressDetails getDetails() {
        return details;
    }
}
