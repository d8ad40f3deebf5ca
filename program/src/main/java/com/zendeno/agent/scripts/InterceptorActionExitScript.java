package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;

/**
 * Runs when a method of an interceptor script action returns.
 */
public interface InterceptorActionExitScript extends Script {
    void handleExit(ScriptContext scriptContext, Object returnValue) throws Exception;

    /**
     * Arguments: script context, return value.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Index 0 must hold the script context and index 1 the return value, which may be null.
        handleExit((ScriptContext)arguments[0], arguments[1]);
        return null;
    }
}
