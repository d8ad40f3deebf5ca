package com.zendeno.core.comm.event;

import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.EventObject;

/**
 * What a connection reports to its {@link ConnectionListener}: a step or failure of connecting,
 * data that the agent answered with, or the progress of long work.
 */
public class ConnectionEvent extends EventObject {

    public enum Type {
        RETRYING,
        TIMED_OUT,
        UNKNOWN_HOST,
        NO_VALID_PORT,
        SSH_ERROR,
        /** The agent answered the handshake with another version of the protocol. */
        WRONG_LIBRARY_VERSION,
        /** What answered the handshake is no agent. */
        INVALID_LIBRARY_VERSION_ANSWER,
        CONNECTION_ESTABLISHED,
        PARAMETERS_SET,
        RETRANSFORMATION_INCOMPLETE,
        INVALID_LICENSE,
        CONNECTION_LOST,
        UNRECOVERABLE_ERROR,
        BACKGROUND_ERROR,
        DATA_AVAILABLE,
        COMMAND_PROCESSED,
        PROGRESS_INFO
    }

    private final Type type;
    private final ProfilingData data;
    private final String message;
    /**
     * Progress and its value are set only for PROGRESS_INFO events, and stay null and 0 otherwise.
     */
    private ProgressType progress;
    private int progressValue;
    private int count;

    public ConnectionEvent(Object source, Type type, ProfilingData data) {
        this(source, type, data, null);
    }

    /**
     * @param data what goes with the event: the response for {@link Type#DATA_AVAILABLE}, an error
     * for the errors (an {@link com.zendeno.core.comm.data.ErrorEvent}), or null
     */
    public ConnectionEvent(Object source, Type type, ProfilingData data, String message) {
        super(source);
        this.type = type;
        this.data = data;
        this.message = message;
        // The count of a data event is the request id that its data carries. It stays 0 when there
        // is no data.
        if (data != null) {
            count = data.getEventId();
        }
    }

    /**
     * A {@link Type#PROGRESS_INFO} event.
     * @param value the percentage done
     * @param count the request that the work answers
     */
    public ConnectionEvent(Object source, ProgressType progress, int value, int count, String message) {
        // Goes through the general constructor with no data, so count is 0 until the argument sets
        // it below.
        this(source, Type.PROGRESS_INFO, null, message);
        this.progress = progress;
        this.progressValue = value;
        this.count = count;
    }

    public Type getType() {
        return type;
    }

    public ProfilingData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public ProgressType getProgress() {
        return progress;
    }

    public int getProgressValue() {
        return progressValue;
    }

    /**
     * The request that the data or the progress belongs to, as the sending of the command returned
     * it.
     */
    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return type + (message != null ? ": " + message : "");
    }
}
