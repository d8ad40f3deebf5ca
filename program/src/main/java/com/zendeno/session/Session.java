package com.zendeno.session;

import com.zendeno.session.types.SessionType;

/**
 * A session open in a window, as its call tracer sees it: the settings it records with and its type.
 */
public interface Session {

    /**
     * The settings the call tracer records this session with.
     */
    SessionConfig getTracerConfig();

    SessionType getSessionType();
}
