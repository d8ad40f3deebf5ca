package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;

/**
 * A condition on one object, for selecting the objects of an object set: true selects the object.
 */
public interface EvalBooleanScript extends Script {
    boolean evaluate(ScriptContext scriptContext, Object object) throws Exception;

    /**
     * Arguments: script context, the object.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Index 0 must hold the script context and index 1 the object; the boolean result is
        // returned boxed.
        return evaluate((ScriptContext)arguments[0], arguments[1]);
    }
}
