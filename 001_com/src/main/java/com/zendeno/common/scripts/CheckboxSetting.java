package com.zendeno.common.scripts;

/**
 * A script that a check box switches on and off in its settings panel.
 */
public interface CheckboxSetting extends ScriptDescriptor {
}
