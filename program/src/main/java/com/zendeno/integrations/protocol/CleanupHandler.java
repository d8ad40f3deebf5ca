package com.zendeno.integrations.protocol;

/**
 * Runs once ZendeNo has started the session of a request or canceled it, for example to remove temporary files.
 */
public interface CleanupHandler {

    /**
     * Runs whichever way the request ended, so it cannot assume a session started.
     */
    void cleanup();
}
