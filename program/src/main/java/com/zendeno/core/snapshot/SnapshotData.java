package com.zendeno.core.snapshot;

import com.zendeno.core.comm.data.cache.LookupCache;
import com.zendeno.core.model.CallTrace;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.util.collections.maps.LongHashMap;
import com.zendeno.core.util.collections.maps.LongMap;

import java.util.HashMap;
import java.util.Map;

/**
 * What the views keep in a snapshot beside the recorded data: the call tracer's traces, and the
 * data set that the session hands to the main panel (the classes by id in its object map, class
 * map and string map, and its first and second lookup index), empty when new.
 */
public class SnapshotData {

    /**
     * Null until setCallTraces is called. The maps and caches start empty and are never replaced,
     * and the getters return these objects themselves, so callers fill them in place.
     */
    private CallTrace[] callTraces;
    private final LongMap<ClassDescriptor> objectMap = new LongHashMap<>();
    private final Map<Long, ClassDescriptor> classMap = new HashMap<>();
    private final Map<Long, ClassDescriptor> stringMap = new HashMap<>();
    private final LookupCache firstIndex = new LookupCache();
    private final LookupCache secondIndex = new LookupCache();

    public CallTrace[] getCallTraces() {
        return callTraces;
    }

    public void setCallTraces(CallTrace[] callTraces) {
        this.callTraces = callTraces;
    }

    public LongMap<ClassDescriptor> getObjectMap() {
        return objectMap;
    }

    public Map<Long, ClassDescriptor> getClassMap() {
        return classMap;
    }

    public Map<Long, ClassDescriptor> getStringMap() {
        return stringMap;
    }

    public LookupCache getFirstIndex() {
        return firstIndex;
    }

    public LookupCache getSecondIndex() {
        return secondIndex;
    }
}
