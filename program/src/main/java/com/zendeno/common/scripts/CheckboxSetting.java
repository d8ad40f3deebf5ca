package com.zendeno.common.scripts;

/**
 * A script that a check box switches on and off in its settings panel.
 */
public interface CheckboxSetting extends ScriptDescriptor {
    /**
     * Whether the check box is on: the script runs.
     */
    boolean isActive();

    /**
     * In EntryHookValue, turning this off leaves the script text as it is.
     */
    void setActive(boolean active);
}
