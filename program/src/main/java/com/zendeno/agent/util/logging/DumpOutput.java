package com.zendeno.agent.util.logging;

/**
 * Where the agent reports the progress of a dump.
 */
public interface DumpOutput {
    /**
     * Takes the bare message; the outputs in LogDestinations add the "ZendeNo> " prefix.
     */
    void log(String message);
}
