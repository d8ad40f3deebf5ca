package com.zendeno.agent.scripts;

import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * Fills the metadata of a scripted probe.
 */
public interface ProbeMetaDataScript extends Script {
    void fill(ScriptContext scriptContext, ProbeMetaData metaData) throws Exception;

    /**
     * Arguments: script context, metadata.
     */
    default Object evaluate(Object[] arguments) throws Exception {
        // Index 0 holds the script context and index 1 the metadata to fill; nothing is returned.
        fill((ScriptContext)arguments[0], (ProbeMetaData)arguments[1]);
        return null;
    }
}
