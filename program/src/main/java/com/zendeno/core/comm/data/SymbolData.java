package com.zendeno.core.comm.data;

import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.SourceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The symbols of a session that the views resolve ids with: its methods, the methods of the
 * second data set, and its source files, each by id. A new one is empty (the session's config
 * state before the agent sent any).
 */
public class SymbolData {
    /**
     * The maps are handed out themselves, not copies, so whoever fills them fills this SymbolData,
     * and SymbolSearch sees the change.
     */
    private final Map<Long, MethodInfo> methodMap = new HashMap<>();
    private final Map<Long, MethodInfo> secondaryMethodMap = new HashMap<>();
    private final Map<Long, SourceInfo> sources = new HashMap<>();

    public Map<Long, MethodInfo> getMethodMap() {
        return methodMap;
    }

    public Map<Long, MethodInfo> getSecondaryMethodMap() {
        return secondaryMethodMap;
    }

    public Map<Long, SourceInfo> getSources() {
        return sources;
    }
}
