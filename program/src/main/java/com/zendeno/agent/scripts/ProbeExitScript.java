package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;
import com.zendeno.api.agent.probe.InterceptorContext;

/**
 * Runs when a method of a scripted probe returns.
 */
public interface ProbeExitScript extends Script {
    void handleExit(ScriptContext scriptContext, InterceptorContext context, Object returnValue) throws Exception;

    /**
     * Arguments: script context, interceptor context, return value.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Index 0 holds the script context, 1 the interceptor context and 2 the return value; the
        // generic call yields null.
        handleExit((ScriptContext)arguments[0], (InterceptorContext)arguments[1], arguments[2]);
        return null;
    }
}
