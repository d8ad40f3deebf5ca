/*
 * Maps VM state ids 1 to 3 to constants. fromId scans values() and throws AssertionError for any
 * other id, such as 0.
 */
package com.zendeno.core.session;

/**
 * State of the profiled VM.
 */
public enum VmState {

    LIVE(1),
    DEAD(2),
    UNKNOWN(3);

    public static VmState fromId(int id) {
        for (VmState vmState : values()) {
            if (vmState.getId() == id) {
                return vmState;
            }
        }
        throw new AssertionError("no VM state with id " + id + " found");
    }

    private int id;

    private VmState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
