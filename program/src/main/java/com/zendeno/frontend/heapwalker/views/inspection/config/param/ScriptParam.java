package com.zendeno.frontend.heapwalker.views.inspection.config.param;

/**
 * The script of a custom inspection as a setting: its value is the script's text.
 */
public class ScriptParam extends FilterParam {
    public ScriptParam(String title, String key, String script, String description) {
        // A script string is not a Collection, so it is shown as its own text.
        super(title, key, script, description);
    }
}
