package com.zendeno.classdesc;

import com.zendeno.common.scripts.CheckboxSetting;

/**
 * The script of a probe's method hook (on entry, on exit or on an exception), which a check box
 * switches on and off.
 */
public class EntryHookValue implements CheckboxSetting {
    private String script = "";
    private boolean active;

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public void setScript(String script) {
        this.script = script;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
