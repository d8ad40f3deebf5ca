package com.zendeno.core.data;

/**
 * A thread history row made from a thread of the profiled JVM.
 */
public abstract class ThreadEntryRow implements ThreadEntry {
}
