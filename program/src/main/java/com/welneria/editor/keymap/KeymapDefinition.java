package com.welneria.editor.keymap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.KeyStroke;

import com.jidesoft.shortcut.ShortcutSchema;
import com.welneria.framework.gui.KeyUtil;

/**
 * The shortcuts of an editor's named actions: the defaults (addDefaultShortcuts), each replaced by
 * the user's shortcut for the same name from the keymap file, a properties XML file whose entries
 * map action names to key strokes such as "ctrl shift I".
 */
public abstract class KeymapDefinition {

    protected abstract File getKeymapFile();

    /** Adds the default shortcuts to the list; ctrl is the menu shortcut modifier of the platform. */
    protected void addDefaultShortcuts(List result, ShortcutSchema shortcutSchema, int ctrl) {
    }

    @SuppressWarnings("unchecked")
    protected void addShortcut(String name, KeyStroke keyStroke, ShortcutSchema shortcutSchema, List result) {
        // The schema is not used here; entries go in the order they are added.
        result.add(new AbstractMap.SimpleEntry<String, KeyStroke>(name, keyStroke));
    }

    /** The key stroke of each action name. */
    public Map<String, KeyStroke> getShortcuts() {
        List<Map.Entry<String, KeyStroke>> defaults = new ArrayList<Map.Entry<String, KeyStroke>>();
        // Rebuilt on each call, so edits to the keymap file take effect at the next call.
        addDefaultShortcuts(defaults, new ShortcutSchema(), KeyUtil.MENU_SHORTCUT_MASK);
        Map<String, KeyStroke> shortcuts = new LinkedHashMap<String, KeyStroke>();
        for (Map.Entry<String, KeyStroke> entry : defaults) {
            // A name listed twice keeps its first place and its last key stroke.
            shortcuts.put(entry.getKey(), entry.getValue());
        }
        File file = getKeymapFile();
        if (file != null && file.isFile()) {
            Properties custom = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                // Any IOException, malformed XML included, drops the whole file and returns the
                // defaults.
                custom.loadFromXML(in);
            } catch (IOException e) {
                return shortcuts;
            }
            for (String name : custom.stringPropertyNames()) {
                // Strings that getKeyStroke cannot parse are skipped; names not among the defaults
                // are added after them.
                KeyStroke keyStroke = KeyStroke.getKeyStroke(custom.getProperty(name));
                if (keyStroke != null) {
                    shortcuts.put(name, keyStroke);
                }
            }
        }
        return shortcuts;
    }
}
