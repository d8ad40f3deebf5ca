package com.zendeno.core.protocol.requests;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.probe.config.ProbeConfig;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.protocol.request.ProfileRequest;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.io.IOException;
import java.util.Set;

/**
 * A probe call tree view's request for its tree: of the given threads (all for null, as the other
 * call tree requests carry them), in one thread status, of the named probe, at an aggregation
 * level, under the view's method filter tree (none for null), with the number the view passes
 * (10000 on its first load, 0 after; carried as given) and the filter of the probe's call tree
 * (its text, empty for none). The view's call filter stays on the GUI's side: it has no members to
 * write.
 */
public class TreeRequest implements CommandArguments {
    /**
     * Never written or read, so after read() it is null.
     */
    private CallFilter callFilter;
    private Set<Long> threadIds;
    private ThreadStatus threadStatus;
    private String probeName;
    private ElementType aggregation;
    private InvocationFilter root;
    private int count;
    /**
     * Starts empty, so write() has a string even without withProbeConfig.
     */
    private String probe = "";

    public TreeRequest(CallFilter callFilter, Set<Long> threadIds, ThreadStatus threadStatus, String probeName,
            ElementType aggregation, InvocationFilter root, int count) {
        this.callFilter = callFilter;
        this.threadIds = threadIds;
        this.threadStatus = threadStatus;
        this.probeName = probeName;
        this.aggregation = aggregation;
        this.root = root;
        this.count = count;
    }

    /**
     * Used for reading.
     */
    public TreeRequest() {
    }

    /**
     * The filter of the probe's call tree, none for null.
     */
    public TreeRequest withProbeConfig(ProbeConfig probeConfig) {
        this.probe = probeConfig == null ? "" : probeConfig.describe();
        // Returns this, so it can follow the constructor in one expression.
        return this;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The same layout as ProfileRequest.writeThreadIds: count -1 for all threads (null), else
        // the count and the ids.
        output.writeInt(threadIds == null ? -1 : threadIds.size());
        if (threadIds != null) {
            for (Long threadId : threadIds) {
                output.writeLong(threadId);
            }
        }
        // Sent by id and read back with fromId, not by ordinal.
        output.writeByte(threadStatus.getId());
        output.writeUTF(probeName);
        output.writeByte(aggregation.ordinal());
        // The same tree layout as the allocation request, through ProfileRequest.writeFilter.
        ProfileRequest.writeFilter(output, root);
        // Sent as given; this class gives the number no meaning.
        output.writeInt(count);
        output.writeUTF(probe);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        int threadCount = input.readInt();
        // A negative count gives null and the loop doesn't run.
        threadIds = threadCount < 0 ? null : new java.util.LinkedHashSet<Long>();
        for (int i = 0; i < threadCount; i++) {
            threadIds.add(input.readLong());
        }
        threadStatus = ThreadStatus.fromId(input.readByte());
        probeName = input.readUTF();
        aggregation = ElementType.values()[input.readByte()];
        root = ProfileRequest.readFilter(input);
        count = input.readInt();
        probe = input.readUTF();
    }
}
