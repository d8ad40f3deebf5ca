package com.zendeno.core.snapshot;

import com.zendeno.core.model.MethodInfo;

import java.util.Map;

/**
 * Finds the methods of the profiled JVM by their ids, as the call tree filters look them up.
 */
public interface MethodLookup {

    /**
     * The methods by id; null while none are known.
     */
    Map<Long, MethodInfo> getMethodMap();
}
