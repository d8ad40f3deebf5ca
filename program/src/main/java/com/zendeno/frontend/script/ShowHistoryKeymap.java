/*
 * Defines the script editor keymap. It is stored in "editor_keymap.xml" next to the application's
 * config file, and the default shortcuts gain Show History on the control modifier plus Shift plus
 * I.
 */
package com.zendeno.frontend.script;

import com.welneria.editor.keymap.KeymapDefinition;
import com.jidesoft.shortcut.ShortcutSchema;
import com.zendeno.session.AppContext;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.KeyStroke;

public class ShowHistoryKeymap extends KeymapDefinition {
    /**
     * ScriptKeymap registers its input action under this same name, which links the shortcut to
     * the edit action.
     */
    public static final String SHOW_HISTORY = "Show History";

    @Override
    protected File getKeymapFile() {
        return new File(AppContext.getInstance().getConfigFile().getParentFile(), "editor_keymap.xml");
    }

    @Override
    protected void addDefaultShortcuts(List result, ShortcutSchema shortcutSchema, int ctrl) {
        super.addDefaultShortcuts(result, shortcutSchema, ctrl);
        // ctrl is the modifier passed in by the caller; for example, a ctrl of CTRL_MASK gives
        // Ctrl+Shift+I.
        addShortcut(SHOW_HISTORY, KeyStroke.getKeyStroke(KeyEvent.VK_I, ctrl | KeyEvent.SHIFT_MASK), shortcutSchema,
                result);
    }
}
