package com.zendeno.agent.triggers.actions;

/**
 * An action with a variant for the JVM's shutdown, when it must finish without waiting for other
 * threads, and for a full heap (the OOM trigger).
 */
public interface ImmediateAction {
    /**
     * Used instead of the normal run at shutdown or on a full heap.
     */
    void executeImmediate();
}
