package com.zendeno.core.comm.graph;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the agent for the call graph around the selected call tree nodes: of the given threads (all
 * threads when there are no ids), in one thread status, at one aggregation level, without what the
 * filter removes.
 */
public class CallGraphRequest implements CommandArguments {
    private Set<Long> threadIds;
    private ElementType elementType;
    private ThreadStatus threadStatus;
    private List<InvocationNode> nodes;
    private FilterSet filter = new FilterSet();

    public CallGraphRequest() {
    }

    public CallGraphRequest(Set<Long> threadIds, ElementType elementType, ThreadStatus threadStatus,
            List<InvocationNode> nodes) {
        this.threadIds = threadIds;
        this.elementType = elementType;
        this.threadStatus = threadStatus;
        this.nodes = nodes;
    }

    public void setFilter(FilterSet filter) {
        this.filter = filter;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // A count of -1 stands for all threads (null ids), and read() turns it back into null. An
        // empty set is sent as 0 and reads back as an empty set, not as all threads.
        output.writeInt(threadIds == null ? -1 : threadIds.size());
        if (threadIds != null) {
            for (Long threadId : threadIds) {
                output.writeLong(threadId);
            }
        }
        // The element type goes as its ordinal and read() takes values()[ordinal], so reordering
        // or inserting ElementType constants changes what both sides understand.
        output.writeByte(elementType.ordinal());
        output.writeByte(threadStatus.getId());
        FramePath.writeFrames(output, nodes);
        // The filter goes as a count and the method ids, then a count and the paths. read() builds
        // a new FilterSet from them in that same order.
        output.writeInt(filter.getMethodIds().size());
        for (Long methodId : filter.getMethodIds()) {
            output.writeLong(methodId);
        }
        output.writeInt(filter.getPaths().size());
        for (List<InvocationNode> path : filter.getPaths()) {
            FramePath.writeFrames(output, path);
        }
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        int threadCount = input.readInt();
        // LinkedHashSet keeps the thread ids in the order they were written.
        threadIds = threadCount < 0 ? null : new LinkedHashSet<Long>();
        for (int i = 0; i < threadCount; i++) {
            threadIds.add(input.readLong());
        }
        elementType = ElementType.values()[input.readByte()];
        threadStatus = ThreadStatus.fromId(input.readByte());
        nodes = FramePath.readFrames(input);
        filter = new FilterSet();
        for (int i = input.readInt(); i > 0; i--) {
            filter.addInvocationId(input.readLong());
        }
        for (int i = input.readInt(); i > 0; i--) {
            filter.addInvocations(FramePath.readFrames(input));
        }
    }
}
