package com.zendeno.core.session;

/**
 * The controller of a profiling session, as the core sees it.
 */
public interface ProfilerContext {
    /**
     * The capabilities of the connected agent; {@link JvmtiVersion#none()} without a connection.
     */
    JvmtiVersion getAgentMode();
}
