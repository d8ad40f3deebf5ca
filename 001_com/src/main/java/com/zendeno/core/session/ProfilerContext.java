package com.zendeno.core.session;

/**
 * The controller of a profiling session, as the core sees it.
 */
public interface ProfilerContext {
}
