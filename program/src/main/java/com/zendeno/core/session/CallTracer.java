package com.zendeno.core.session;

import com.zendeno.core.model.CallTrace;
import com.zendeno.core.snapshot.CallTraceMessage;

/**
 * The call tracer's recording as a session holds it: the traces that the agent sent when tracing
 * stopped ({@link Command#GET_TRACES}, answered with a {@link CallTraceMessage}).
 */
public class CallTracer {
    /**
     * Volatile, so a thread that reads the recording sees an array swapped in by another thread.
     * Empty at first, so isEnabled is false until traces arrive.
     */
    private volatile CallTrace[] traces = new CallTrace[0];

    /**
     * Takes the traces of the agent's answer in place of those before.
     */
    public void setTraces(CallTraceMessage message) {
        // An empty array from the agent makes isEnabled false again.
        traces = message.getTraces();
    }

    /**
     * Whether there is a recording: the agent sent traces since the session began or was last
     * cleared.
     */
    public boolean isEnabled() {
        return traces.length > 0;
    }

    /**
     * Drops the recording.
     */
    public void clear() {
        traces = new CallTrace[0];
    }
}
