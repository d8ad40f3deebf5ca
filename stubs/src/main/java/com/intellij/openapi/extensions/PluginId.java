package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a plugin's id, one object for each id string.
public final class PluginId {
    private static final Map<String, PluginId> ids = new ConcurrentHashMap<>();
    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static PluginId getId(String idString) {
        return ids.computeIfAbsent(idString, PluginId::new);
    }

    @Override
    public String toString() {
        return idString;
    }
}
