package com.zendeno.core.comm.data;

/**
 * How saving a file that the agent wrote ended.
 */
public final class SaveStatus {

    /**
     * The order of the constants is the status byte that HprofSaveResult sends and reads.
     */
    public enum Code {
        /** Saved where asked. */
        OK,
        /** Not saved where asked, but to another file on this machine. */
        LOCAL_RECOVERABLE,
        /** Not saved. */
        FAILED
    }

    private SaveStatus() {
    }
}
