/*
 * Supplies the script editor's keymap through one shared instance. The keymap is read from and
 * written to the application's general settings, and ShowHistoryKeymap provides the default
 * definition.
 */
package com.zendeno.frontend.script;

import com.welneria.editor.keymap.KeymapDefinition;
import com.welneria.editor.keymap.KeymapProvider;
import com.welneria.framework.util.KeymapData;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.GeneralSettings;

public class ScriptKeymapProvider implements KeymapProvider {
    private static ScriptKeymapProvider instance;

    public static ScriptKeymapProvider getInstance() {
        // Created on the first call and returned on every later call.
        if (instance == null) {
            instance = new ScriptKeymapProvider();
        }
        return instance;
    }

    private ScriptKeymapProvider() {
    }

    @Override
    public void setKeymap(KeymapData keymap) {
        getSettings().setKeymap(keymap);
        // Each change is written out immediately through AppContext.save().
        AppContext.getInstance().save();
    }

    @Override
    public KeymapData getKeymap() {
        return getSettings().getKeymap();
    }

    @Override
    public KeymapDefinition createDefinition() {
        return new ShowHistoryKeymap();
    }

    /**
     * Looked up on each call, so the current general settings object is always used.
     */
    private GeneralSettings getSettings() {
        return AppContext.getInstance().getGeneralSettings();
    }
}
