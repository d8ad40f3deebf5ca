package com.zendeno.core.heap.progress;

import com.zendeno.core.comm.event.ProgressNotification;

/**
 * A progress report of a heap job: the percentage done (-1 while it cannot be told), the
 * state of the job and the details of its current phase.
 */
public class ProgressUpdate {
    /** The state of a job that runs, the one a progress notification tells of. */
    public static final int RUNNING = 0;

    /**
     * -1 while the percentage cannot be told, otherwise the notification's value.
     */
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

    /**
     * The update of a progress notification: its percentage, its step and message, empty where the
     * notification has none (no details before the first step).
     */
    public static ProgressUpdate of(ProgressNotification notification) {
        // Details exist only when the notification has a type. A null message then becomes an
        // empty string, so existing details never carry a null message.
        ProgressDetails details = notification.getType() != null ? new ProgressDetails(notification.getType(),
                notification.getMessage() != null ? notification.getMessage() : "") : null;
        // The state is always RUNNING, because a notification only reports a job that is running.
        return new ProgressUpdate(notification.getValue(), RUNNING, details);
    }
}
