package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;
import com.zendeno.api.agent.probe.InterceptorContext;

/**
 * Runs when a method of a scripted probe throws.
 */
public interface ProbeExceptionScript extends Script {
    void handleException(ScriptContext scriptContext, InterceptorContext context, Throwable exception) throws Exception;

    /**
     * Arguments: script context, interceptor context, exception.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Index 0 holds the script context, 1 the interceptor context and 2 the exception; any
        // other order fails the casts.
        handleException((ScriptContext)arguments[0], (InterceptorContext)arguments[1], (Throwable)arguments[2]);
        return null;
    }
}
