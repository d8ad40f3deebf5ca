package com.zendeno.integrations.idea.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The sessions of the requests sent to the profiler, by request id.
 */
class SessionManager {
    /**
     * Every access is under this instance's lock.
     */
    private final Map<String, ProfilingSession> sessions = new HashMap<>();

    synchronized ProfilingSession getSession(String profilingRequestId) {
        return sessions.get(profilingRequestId);
    }

    synchronized void register(String profilingRequestId, ProfilingSession session) {
        // Sessions that are over (their project is closed) go first
        sessions.values().removeIf(ProfilingSession::canExecute);
        // The new session is put after the sweep, so it is kept even if its project is already
        // disposed. An existing id is replaced.
        sessions.put(profilingRequestId, session);
    }
}
