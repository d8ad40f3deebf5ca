package com.zendeno.session;

/**
 * A session open in a window, as its call tracer sees it: the settings it records with.
 */
public interface Session {

    SessionConfig getTracerConfig();
}
