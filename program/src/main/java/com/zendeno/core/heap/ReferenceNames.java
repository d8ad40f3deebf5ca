package com.zendeno.core.heap;

import com.zendeno.core.model.ThreadInfo;

import java.util.Map;

/**
 * Names of what a reference of the heap walker's graph comes from.
 */
public class ReferenceNames {

    /**
     * The name of the thread whose stack frame holds a reference, looked up by the thread's
     * object id in the threads of the snapshot; null for a thread that is not known.
     */
    public static String labelFor(Long threadObjectId, Map<Long, ThreadInfo> threads) {
        // A null map gives null, the same as a thread id that is not found.
        ThreadInfo thread = threads == null ? null : threads.get(threadObjectId);
        return thread == null ? null : thread.getThreadName();
    }
}
