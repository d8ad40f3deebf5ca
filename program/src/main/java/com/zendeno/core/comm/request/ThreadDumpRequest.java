package com.zendeno.core.comm.request;

/**
 * Asks the agent for a thread dump; with the flag set the last dump may be sent again.
 */
public class ThreadDumpRequest extends BooleanRequest {

    public ThreadDumpRequest() {
    }

    /**
     * This class adds no fields, so the parent's flag is all that is sent.
     */
    public ThreadDumpRequest(boolean reuseOldDump) {
        super(reuseOldDump);
    }
}
