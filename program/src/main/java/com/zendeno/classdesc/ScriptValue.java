package com.zendeno.classdesc;

import com.zendeno.common.scripts.ScriptDescriptor;

/**
 * The script of a script probe, as its script field edits it.
 */
public class ScriptValue implements ScriptDescriptor {
    /**
     * Starts as an empty string rather than null until a script is set.
     */
    private String script = "";

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public void setScript(String script) {
        this.script = script;
    }
}
