package com.zendeno.session.classdesc;

import com.zendeno.common.scripts.ScriptDescriptor;

/**
 * The script of a session's class description, as the session's script editor panels edit it.
 */
public class ClassInfo implements ScriptDescriptor {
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
