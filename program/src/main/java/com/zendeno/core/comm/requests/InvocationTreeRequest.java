package com.zendeno.core.comm.requests;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.request.ProfileRequest;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Asks for the CPU call tree under the base nodes of a cumulated analysis
 * ({@code INVOCATION_TREE_UPDATE}, answered by an {@code InvocationTreeData}). After the removed
 * nodes of {@link ProfileRequest}: the aggregation level, the base nodes, the threads (all for
 * null), the method filter tree ({@link ProfileRequest#writeFilter}, none for null) and the keys of
 * the expanded nodes, the thread status, and whether the calls of the base nodes are cumulated.
 */
public class InvocationTreeRequest extends ProfileRequest {
    private ElementType aggregation;
    private List<InvocationNode> baseNodes;
    private Set<Long> threadIds;
    private InvocationFilter filter;
    private List<InvocationNode> expanded;
    private ThreadStatus threadStatus;
    private boolean cumulated;

    public InvocationTreeRequest(ElementType aggregation, List<InvocationNode> baseNodes, Set<Long> threadIds,
            InvocationFilter filter, List<InvocationFilter.ProfileTreeData> expanded, ThreadStatus threadStatus,
            boolean cumulated) {
        this.aggregation = aggregation;
        this.baseNodes = baseNodes;
        this.threadIds = threadIds;
        this.filter = filter;
        // The expanded tree data become InvocationNode keys through keys(); reading gives back the
        // keys, not the tree data.
        this.expanded = keys(expanded);
        this.threadStatus = threadStatus;
        this.cumulated = cumulated;
    }

    /**
     * Used for reading.
     */
    public InvocationTreeRequest() {
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The removed nodes of ProfileRequest come first. Every field here follows in this order,
        // and read must take them in the same order.
        super.write(output, version);
        // The aggregation goes as its ordinal in one byte and is read back through values(). The
        // thread status goes by its own id instead, so reordering ThreadStatus leaves the wire
        // unchanged.
        output.writeByte(aggregation.ordinal());
        FramePath.writeFrames(output, baseNodes);
        // A null set of thread ids means all threads.
        writeThreadIds(output, threadIds);
        writeFilter(output, filter);
        FramePath.writeFrames(output, expanded);
        output.writeByte(threadStatus.getId());
        output.writeBoolean(cumulated);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        aggregation = ElementType.values()[input.readByte()];
        baseNodes = FramePath.readFrames(input);
        threadIds = readThreadIds(input);
        filter = readFilter(input);
        expanded = FramePath.readFrames(input);
        threadStatus = ThreadStatus.fromId(input.readByte());
        cumulated = input.readBoolean();
    }
}
