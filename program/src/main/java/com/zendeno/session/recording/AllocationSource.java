package com.zendeno.session.recording;

/**
 * Where the allocation tree takes its recorded allocations from.
 */
public interface AllocationSource {
}
