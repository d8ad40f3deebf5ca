package com.zendeno.classdesc;

import com.zendeno.common.scripts.CheckboxSetting;

/**
 * The script of a probe's method hook (on entry, on exit or on an exception), which a check box
 * switches on and off.
 */
public class EntryHookValue extends ScriptValue implements CheckboxSetting {
    /**
     * Off until setActive turns it on; the script text stays either way.
     */
    private boolean active;

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
