package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;

/**
 * Names a request for the call tree, from the request object; null leaves the request unnamed.
 */
public interface RequestResolverScript extends Script {
    String getName(ScriptContext scriptContext, Object request) throws Exception;

    /**
     * Arguments: script context, request.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Index 0 holds the script context and index 1 the request; a null name is passed back
        // unchanged.
        return getName((ScriptContext)arguments[0], arguments[1]);
    }
}
