package com.zendeno.core.heap;

/**
 * A class of a heap snapshot by name and class id.
 */
public class ClassReference {
    private final String className;
    /**
     * A boxed Long, so the id can be null; callers that unbox it must check for that first.
     */
    private final Long classId;

    public ClassReference(String className, Long classId) {
        this.className = className;
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public Long getClassId() {
        return classId;
    }
}
