package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;

/**
 * Computes the value of a script telemetry each time the telemetry is sampled.
 */
public interface TelemetryScript extends Script {
    long getValue(ScriptContext scriptContext) throws Exception;

    /**
     * Arguments: script context.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // The long result is returned boxed as a Long.
        return getValue((ScriptContext)arguments[0]);
    }
}
