package com.zendeno.session.script;

import com.zendeno.common.scripts.CheckboxSetting;

/**
 * A script of a probe's settings as its script editor reads it: the script's text, switched on
 * and off by a check box.
 */
public interface ScriptSetting extends CheckboxSetting {
    /**
     * The script's text, which is used while the check box is on.
     */
    String getValue();
}
