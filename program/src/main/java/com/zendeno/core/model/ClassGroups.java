package com.zendeno.core.model;

import java.util.List;

/**
 * The groups of classes that the heap walker's package view shows beside single classes.
 */
public class ClassGroups {

    /**
     * A group of classes, e.g. a package; it has no retained size of its own.
     */
    public static class ClassGroup extends ObjectGroup {

        public ClassGroup(long id, List<Long> classIds, int instanceCount) {
            // Every class group gets the same fixed 0 and false, whatever classes it holds.
            super(id, classIds, instanceCount, 0, false);
        }
    }
}
