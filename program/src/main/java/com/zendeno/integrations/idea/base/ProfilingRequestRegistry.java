package com.zendeno.integrations.idea.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of the requests sent to the profiler, by request id.
 */
class ProfilingRequestRegistry {
    /**
     * Every access is under this instance's lock. A handler with an id already present replaces
     * the earlier one.
     */
    private final Map<String, ProfilingRequestHandler> handlers = new HashMap<>();

    synchronized ProfilingRequestHandler getHandler(String profilingRequestId) {
        return handlers.get(profilingRequestId);
    }

    synchronized void register(ProfilingRequestHandler handler) {
        handlers.put(handler.getRequestId(), handler);
    }
}
