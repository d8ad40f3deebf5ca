package com.zendeno.session.script;

/**
 * A script of a probe's settings as its script editor reads it: the script's text.
 */
public interface ScriptSetting {
    String getValue();
}
