package com.zendeno.core.comm.event;

/**
 * Receives the session's data. The session calls {@link #onMessage}; the views take the message
 * under other names, which are called in turn until one is overridden.
 */
public interface MessageListener {
    /**
     * Each default hands the message to the next name, down to onProfilingEvent, which ignores it.
     * Overriding one of them ends the chain there, unless an earlier one in the chain is
     * overridden.
     */
    default void onMessage(ProfilerMessage message) {
        handleMessage(message);
    }

    default void handleMessage(ProfilerMessage message) {
        messageReceived(message);
    }

    default void messageReceived(ProfilerMessage message) {
        onEvent(message);
    }

    default void onEvent(ProfilerMessage message) {
        handleEvent(message);
    }

    default void handleEvent(ProfilerMessage message) {
        onResponse(message);
    }

    default void onResponse(ProfilerMessage message) {
        onReferenceResponse(message);
    }

    default void onReferenceResponse(ProfilerMessage message) {
        onMonitorEvent(message);
    }

    default void onMonitorEvent(ProfilerMessage message) {
        onProfilingEvent(message);
    }

    default void onProfilingEvent(ProfilerMessage message) {
    }
}
