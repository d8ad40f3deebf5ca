package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.heap.AllocationRequest;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.heap.GroupingOptions;
import com.zendeno.core.protocol.types.FramePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the allocation call tree of the objects of a heap walker set (the analysis puts in their
 * ids, see {@link AllocationRequest}): down to a depth, for a thread (0: all), without the nodes
 * under the percentage, within the method filter tree (none: null), with the given nodes kept
 * expanded. After the set come the three numbers, the filter tree (whether there is one, then each
 * node as {@link InvocationFilter#accept} lays it out: 1, its children, 0, its method id and line),
 * and the expanded nodes' method ids and lines.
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
        if (fixedNodes != null) {
            for (InvocationFilter.ProfileTreeData node : fixedNodes) {
                this.fixedNodes.add(new InvocationNode(node));
            }
        }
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

    public int getDepth() {
        return depth;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getPercentage() {
        return percentage;
    }

    public InvocationFilter getMethodFilter() {
        return methodFilter;
    }

    public List<InvocationNode> getFixedNodes() {
        return fixedNodes;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(depth);
        output.writeInt(threadId);
        output.writeInt(percentage);
        output.writeBoolean(methodFilter != null);
        if (methodFilter != null) {
            writeFilter(output, methodFilter);
        }
        FramePath.writeFrames(output, fixedNodes);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        depth = input.readInt();
        threadId = input.readInt();
        percentage = input.readInt();
        methodFilter = input.readBoolean() ? readFilter(input) : null;
        fixedNodes = FramePath.readFrames(input);
    }

    private static void writeFilter(AgentOutput output, InvocationFilter node) throws IOException {
        output.writeByte(1);
        for (int i = 0; i < node.getChildCount(); i++) {
            writeFilter(output, node.getChildAt(i));
        }
        output.writeByte(0);
        node.ensureData();
        output.writeId(node.getData().getId() == null ? 0 : node.getData().getId());
        output.writeShort(node.getData().getLine());
    }

    private static InvocationFilter readFilter(AgentInput input) throws IOException {
        if (input.readByte() != 1) {
            throw new IOException("no method filter node");
        }
        return readNode(input);
    }

    /**
     * Reads a node after its leading 1: its children up to the 0, then its key.
     */
    private static InvocationFilter readNode(AgentInput input) throws IOException {
        List<InvocationFilter> children = new ArrayList<InvocationFilter>();
        while (input.readByte() == 1) {
            children.add(readNode(input));
        }
        InvocationFilter node = new InvocationFilter(input.readId(), input.readShort());
        for (InvocationFilter child : children) {
            node.appendChild(child);
        }
        return node;
    }
}
