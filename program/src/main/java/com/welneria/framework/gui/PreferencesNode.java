package com.welneria.framework.gui;

import java.util.prefs.Preferences;

/** A named node of the user's preferences that the GUI keeps things in (filters, recent entries). */
public class PreferencesNode {
    private final Preferences preferences;

    private PreferencesNode(Preferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesNode forName(String name) {
        // A child of this package's node in the user preferences, so each name keeps its entries
        // apart from the others.
        return new PreferencesNode(Preferences.userNodeForPackage(PreferencesNode.class).node(name));
    }

    public String get(String key, String defaultValue) {
        return preferences.get(key, defaultValue);
    }

    public void put(String key, String value) {
        // Preferences may write its backing store later, not at once; null keys or values are
        // rejected.
        preferences.put(key, value);
    }
}
