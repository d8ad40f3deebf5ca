package com.zendeno.core.comm.responses;

import com.zendeno.core.protocol.response.AllocationResponse;

/**
 * The agent's answer to an invocation tree update of the cumulated analyses: the CPU call tree after
 * the response header, nodes keyed by method and line with their time and invocation count, in the
 * layout of the allocation tree.
 */
public class InvocationTreeData extends AllocationResponse {
}
