package com.zendeno.core.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.probe.ProbeBase;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.util.collections.primitive.LongLongMap;

import java.io.IOException;

/**
 * A probe event as a snapshot keeps it: the agent's event with the call tree node that it belongs
 * to.
 */
public class ProbeEvent extends com.zendeno.agent.probe.events.ProbeEvent {
    private int probeId;
    private int type;
    private int callTreeId;
    private String description;
    private long startTime;
    private long duration;
    private long threadId;

    public ProbeEvent() {
        // The fields of the agent's event stay zero and null. Every getter is overridden to return
        // what read fills in, and gives 0 or null before read.
        super(0, 0, null, 0, 0, 0, null);
    }

    /**
     * Reads the event: probe ID and type, the call tree node's ID, the descriptor ID of its
     * description, its time stamp, duration and thread.
     * @param index the sequence numbers of the snapshot's time stamps; a time stamp that it holds is
     *              read as its sequence number
     * @param probeBase where the description is found
     */
    public void read(AgentInput input, LongLongMap index, ProbeBase probeBase, int version) throws IOException {
        // The order and widths must match the writer's: four ints (probe, type, node, descriptor
        // ID), then three longs.
        probeId = input.readInt();
        type = input.readInt();
        callTreeId = input.readInt();
        ProbeDescriptor descriptor = probeBase.getProbeDescriptor(input.readInt());
        // An unknown descriptor ID gives a null description, not an error.
        description = descriptor == null ? null : descriptor.getValue();
        startTime = input.readLong();
        long sequence = index == null ? 0 : index.get(startTime);
        // A sequence of 0 counts as no entry, so the raw time stamp stays; one mapped to 7 becomes
        // 7. Without an index, time stamps stay as read.
        if (sequence != 0) {
            startTime = sequence;
        }
        duration = input.readLong();
        threadId = input.readLong();
    }

    public int getCallTreeId() {
        return callTreeId;
    }

    @Override
    public int getProbeId() {
        return probeId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getThreadId() {
        return threadId;
    }
}
