package com.zendeno.core.data.lookup;

import com.zendeno.core.model.ClassDescriptor;

import java.util.Map;

/**
 * The classes of an attached session by their ids, for finding the class of a method id when
 * navigating to a method.
 */
public class IdLookup {
    /**
     * Kept as given, not copied, so later changes to the caller's map show through getClasses.
     */
    private final Map<Long, ClassDescriptor> classes;

    public IdLookup(Map<Long, ClassDescriptor> classes) {
        this.classes = classes;
    }

    public Map<Long, ClassDescriptor> getClasses() {
        return classes;
    }
}
