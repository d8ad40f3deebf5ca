package com.intellij.openapi.actionSystem;

import com.intellij.openapi.extensions.PluginId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// the registry of the host's and the plugins' actions by id.
public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();
    private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public AnAction getAction(String id) {
        return id == null ? null : actions.get(id);
    }

    public void registerAction(String id, AnAction action, PluginId pluginId) {
        if (actions.putIfAbsent(id, action) != null) {
            throw new IllegalStateException("action id in use: " + id);
        }
    }
}
