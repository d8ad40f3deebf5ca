package com.zendeno.core.comm.data;

import com.zendeno.core.comm.data.cache.LookupCache;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.SourceInfo;
import com.zendeno.core.snapshot.MethodLookup;
import com.zendeno.core.util.collections.maps.LongMap;

import java.util.Map;

/**
 * The data of the current session or snapshot as the views look it up: the classes by id, the
 * methods and source files of the session's {@link SymbolData}, and its lookup caches. Its methods
 * are the ones the call tree filters look up.
 */
public interface ProfilingDataSource extends MethodLookup {
    LongMap<ClassDescriptor> getObjectCache();

    Map<Long, ClassDescriptor> getObjectsById();

    Map<Long, ClassDescriptor> getReferencedObjects();

    /**
     * @return the methods by id, null while there is no data
     */
    Map<Long, MethodInfo> getMethodMap();

    /**
     * @return the source files by id, null while there is no data
     */
    Map<Long, SourceInfo> getSources();

    /**
     * The methods of the second data set, by id.
     */
    Map<Long, MethodInfo> getSecondaryMethodMap();

    /**
     * The lookup caches of the first and second data set, which the views only hand on.
     */
    LookupCache getPrimaryCache();

    LookupCache getSecondaryCache();

    boolean isSessionFlag();
}
