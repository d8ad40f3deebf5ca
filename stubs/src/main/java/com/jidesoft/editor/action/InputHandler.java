package com.jidesoft.editor.action;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Stand-in for the commercial JIDE code editor's input handler (jide-oss lacks it): the named
 * actions that editor key bindings call.
 */
public final class InputHandler {
    private static final Map<String, Action> ACTIONS = new HashMap<String, Action>();

    private InputHandler() {
    }

    public static synchronized void addAction(String name, Action action) {
        ACTIONS.put(name, action);
    }

    /** The action added under the name, or null. */
    public static synchronized Action getAction(String name) {
        return ACTIONS.get(name);
    }
}
