package com.zendeno.core.calltree;

/**
 * A recorded invocation of a call site that the call tree can jump to.
 */
public interface InvocationRecord {
}
