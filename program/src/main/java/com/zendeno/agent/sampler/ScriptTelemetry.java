/*
 * Samples a value by running a TelemetryScript against the current script context and returns it
 * as the script gives it, without the MBean sampler's scaling by 100. Success sets NONE; any
 * throwable sets SCRIPT_EXCEPTION and yields the Long.MIN_VALUE sentinel.
 */
package com.zendeno.agent.sampler;

import com.zendeno.agent.ScriptContexts;
import com.zendeno.agent.scripts.TelemetryScript;

public class ScriptTelemetry extends TelemetrySampler {
    private final TelemetryScript script;

    public ScriptTelemetry(String name, String group, TelemetryScript script) {
        super(name, group);
        this.script = script;
    }

    public long fetchValue() {
        try {
            long l = script.getValue(ScriptContexts.getScriptContext());
            setStatus(SampleStatus.NONE, null);
            return l;
        } catch (Throwable t) {
            setStatus(SampleStatus.SCRIPT_EXCEPTION, t);
            if (debug) {
                t.printStackTrace();
            }
            return Long.MIN_VALUE;
        }
    }
}
