package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;

/**
 * Runs when a method of an interceptor script action throws.
 */
public interface InterceptorActionExceptionScript extends Script {
    void handleException(ScriptContext scriptContext, Throwable exception) throws Exception;

    /**
     * Arguments: script context, exception.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Index 0 must hold the script context and index 1 the exception, or the casts fail.
        handleException((ScriptContext)arguments[0], (Throwable)arguments[1]);
        // The handler returns nothing, so the generic call always yields null.
        return null;
    }
}
