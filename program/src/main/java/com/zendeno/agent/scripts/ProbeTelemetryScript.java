package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;
import com.zendeno.api.agent.probe.ProbeContext;

/**
 * Fills the telemetry values of a scripted probe, one slot for each of its telemetries.
 */
public interface ProbeTelemetryScript extends Script {
    /**
     * The script writes into the given array; the caller reads the values from it afterwards.
     */
    void fill(ScriptContext scriptContext, ProbeContext context, int[] data) throws Exception;

    /**
     * Arguments: script context, probe context, data.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // The array is passed on as it is, not copied, so the values the script writes reach the
        // caller.
        fill((ScriptContext)arguments[0], (ProbeContext)arguments[1], (int[])arguments[2]);
        return null;
    }
}
