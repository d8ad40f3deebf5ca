package com.welneria.framework.util;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * The shortcuts the user gave an editor's actions, by action name, as the settings keep them; an
 * action without one keeps its default shortcut.
 */
public class KeymapData {
    /**
     * A linked map keeps shortcuts in the order they were put.
     */
    private final Map<String, KeyStroke> shortcuts = new LinkedHashMap<String, KeyStroke>();

    public Map<String, KeyStroke> getShortcuts() {
        // The live map rather than a copy; changes to it change this object.
        return shortcuts;
    }
}
