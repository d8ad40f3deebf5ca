package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;

import java.util.Arrays;

/**
 * Names the split of a call: the call tree shows the call below a node with the returned name; null
 * means the call is not split.
 */
public interface SplitScript extends Script {
    /**
     * Variant that takes the parameters one by one instead of as an array.
     */
    String enter(ScriptContext scriptContext, Class clazz, Object object, Object p0, Object p1, Object p2, Object p3, Object p4) throws Exception;

    String enter(ScriptContext scriptContext, Class clazz, Object object, Object[] parameters) throws Exception;

    /**
     * Arguments: script context, class, object, then the parameters.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Everything after the first three arguments becomes a new parameter array, so the generic
        // path always uses the array variant; with exactly three arguments the array is empty.
        return enter((ScriptContext)arguments[0], (Class)arguments[1], arguments[2], Arrays.copyOfRange(arguments, 3, arguments.length));
    }
}
