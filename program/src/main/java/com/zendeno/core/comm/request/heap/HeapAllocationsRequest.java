package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.heap.AllocationRequest;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.heap.GroupingOptions;
import com.zendeno.core.protocol.request.ProfileRequest;
import com.zendeno.core.protocol.types.FramePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the allocation call tree of the objects of a heap walker set (the analysis puts in their
 * ids, see {@link AllocationRequest}): down to a depth, for a thread (0: all), without the nodes
 * under the percentage, within the method filter tree (none: null), with the given nodes kept
 * expanded. After the set come the three numbers, the filter tree
 * ({@link ProfileRequest#writeFilter}) and the expanded nodes' method ids and lines.
 */
public class HeapAllocationsRequest extends AllocationRequest {
    private int depth;
    private int threadId;
    private int percentage;
    private InvocationFilter methodFilter;
    private List<InvocationNode> fixedNodes = new ArrayList<InvocationNode>();
    private GroupingOptions filter;

    public HeapAllocationsRequest(int dataSetIndex, int depth, int threadId, int percentage,
            InvocationFilter methodFilter, List<InvocationFilter.ProfileTreeData> fixedNodes) {
        super(dataSetIndex);
        this.depth = depth;
        this.threadId = threadId;
        this.percentage = percentage;
        this.methodFilter = methodFilter;
        // The expanded tree data become InvocationNode keys through ProfileRequest.keys, the form
        // that FramePath writes and reads back.
        this.fixedNodes = ProfileRequest.keys(fixedNodes);
    }

    /**
     * Used for reading.
     */
    public HeapAllocationsRequest() {
        super(0);
    }

    /**
     * The heap walker's grouping of the set; returns this.
     */
    public HeapAllocationsRequest withFilter(GroupingOptions filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // On the wire: the parent's set, then depth, thread id, percentage, the filter tree and
        // the expanded nodes. Read must follow exactly this order.
        super.write(output, version);
        output.writeInt(depth);
        // A thread id of 0 asks for all threads.
        output.writeInt(threadId);
        output.writeInt(percentage);
        // A null method filter is written too and means no filter.
        ProfileRequest.writeFilter(output, methodFilter);
        FramePath.writeFrames(output, fixedNodes);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        depth = input.readInt();
        threadId = input.readInt();
        percentage = input.readInt();
        methodFilter = ProfileRequest.readFilter(input);
        fixedNodes = FramePath.readFrames(input);
    }
}
