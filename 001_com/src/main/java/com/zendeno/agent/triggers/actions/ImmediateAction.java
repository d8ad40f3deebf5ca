package com.zendeno.agent.triggers.actions;

/**
 * An action with a variant for the JVM's shutdown, when it must finish without waiting for other
 * threads.
 */
public interface ImmediateAction {
    void executeImmediate();
}
