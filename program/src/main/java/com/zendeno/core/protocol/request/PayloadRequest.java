package com.zendeno.core.protocol.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.probe.config.ProbeConfig;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Asks for a probe's payload call tree under the base nodes of a cumulated analysis
 * ({@code PAYLOAD_CALLTREE_UPDATE}, answered by a {@code PayloadResponse}): at one aggregation
 * level, of the given threads (all for null), in one thread status, down to a depth, whether the
 * calls of the base nodes are cumulated, and filtered by the probe's filter (its text, empty for
 * none). Written after the removed nodes of {@link ProfileRequest}.
 */
public class PayloadRequest extends ProfileRequest {
    private ElementType aggregation;
    private Set<Long> threadIds;
    private ThreadStatus threadStatus;
    private int depth;
    private List<InvocationNode> baseNodes;
    private boolean cumulated;
    /**
     * Starts empty, so write() has a string even if setProbe is never called.
     */
    private String probe = "";

    public PayloadRequest(ElementType aggregation, Set<Long> threadIds, ThreadStatus threadStatus, int depth,
            List<InvocationNode> baseNodes, boolean cumulated) {
        this.aggregation = aggregation;
        this.threadIds = threadIds;
        this.threadStatus = threadStatus;
        this.depth = depth;
        this.baseNodes = baseNodes;
        this.cumulated = cumulated;
    }

    /**
     * Used for reading.
     */
    public PayloadRequest() {
    }

    /**
     * The filter of the probe's call tree, none for null.
     */
    public void setProbe(ProbeConfig probe) {
        this.probe = probe == null ? "" : probe.describe();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The removed nodes go first, then the fields in the order read() takes them; keep both in
        // step.
        super.write(output, version);
        // The ordinal byte, so reordering ElementType changes what the other side reads.
        output.writeByte(aggregation.ordinal());
        // Null thread ids go out as count -1, meaning all threads.
        writeThreadIds(output, threadIds);
        // The thread status travels by its id, not its ordinal, so read() maps it back with
        // fromId.
        output.writeByte(threadStatus.getId());
        output.writeInt(depth);
        FramePath.writeFrames(output, baseNodes);
        output.writeBoolean(cumulated);
        output.writeUTF(probe);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        aggregation = ElementType.values()[input.readByte()];
        threadIds = readThreadIds(input);
        threadStatus = ThreadStatus.fromId(input.readByte());
        depth = input.readInt();
        baseNodes = FramePath.readFrames(input);
        cumulated = input.readBoolean();
        probe = input.readUTF();
    }
}
