package com.zendeno.core.comm.protocol;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for the hot spots of a probe's payloads ({@code PAYLOAD_HOTSPOT_UPDATE}): the probe's key,
 * the threads (count -1 for all), the thread status, the kind of operation whose hot spots are
 * shown, the ids of the hot spots whose back traces are expanded, and the call tree nodes the
 * probe's call tree view shows (none when it shows none), as node keys.
 */
public class ProbeHotSpotRequest implements CommandArguments {
    private String probeKey;
    private Set<Long> threadIds;
    private ThreadStatus threadStatus;
    private String operationType;
    private List<Integer> expandedIds;
    private List<InvocationNode> nodes;

    public ProbeHotSpotRequest(String probeKey, Set<Long> threadIds, ThreadStatus threadStatus, String operationType,
            List<Integer> expandedIds, List<InvocationNode> nodes) {
        this.probeKey = probeKey;
        this.threadIds = threadIds;
        this.threadStatus = threadStatus;
        this.operationType = operationType;
        this.expandedIds = expandedIds;
        // A null node list becomes an empty one, so write() always has a list to send.
        this.nodes = nodes == null ? new ArrayList<InvocationNode>() : nodes;
    }

    /**
     * Used for reading.
     */
    public ProbeHotSpotRequest() {
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The fields go in a fixed order that read() follows exactly.
        output.writeUTF(probeKey);
        // -1 stands for all threads (null ids), and read() turns it back into null. An empty set
        // goes as 0 and reads back as an empty set.
        output.writeInt(threadIds == null ? -1 : threadIds.size());
        if (threadIds != null) {
            for (Long threadId : threadIds) {
                output.writeLong(threadId);
            }
        }
        output.writeByte(threadStatus.getId());
        output.writeUTF(operationType);
        output.writeInt(expandedIds.size());
        for (Integer id : expandedIds) {
            output.writeInt(id);
        }
        FramePath.writeFrames(output, nodes);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        probeKey = input.readUTF();
        int threadCount = input.readInt();
        threadIds = threadCount < 0 ? null : new LinkedHashSet<Long>();
        for (int i = 0; i < threadCount; i++) {
            threadIds.add(input.readLong());
        }
        threadStatus = ThreadStatus.fromId(input.readByte());
        operationType = input.readUTF();
        // A fresh list, so a second read() never appends to the ids of an earlier read.
        expandedIds = new ArrayList<Integer>();
        for (int i = input.readInt(); i > 0; i--) {
            expandedIds.add(input.readInt());
        }
        nodes = FramePath.readFrames(input);
    }
}
