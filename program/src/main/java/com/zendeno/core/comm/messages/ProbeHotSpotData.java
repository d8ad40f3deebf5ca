package com.zendeno.core.comm.messages;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.calltree.HotSpotBacktraces;
import com.zendeno.core.calltree.ProbeHotSpot;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The agent's answer to a probe hot spot request: after the response header the count of hot
 * spots, then each one's descriptor (id, name, text, type name), event count, total time and
 * value, and whether backtraces follow; the backtraces are the direct and the deferred
 * operations, each a tree in the call tree layout.
 */
public class ProbeHotSpotData extends ProfilingData {
    private final List<ProbeHotSpot> hotSpots = new ArrayList<>();

    public ProbeHotSpotData() {
    }

    /**
     * The elements are added to this message's own list, so later changes to the caller's list do
     * not reach it.
     */
    public ProbeHotSpotData(List<ProbeHotSpot> hotSpots) {
        this.hotSpots.addAll(hotSpots);
    }

    /**
     * Returns the live list, not a copy, so changes to it show up in what write() sends.
     */
    public List<ProbeHotSpot> getHotSpots() {
        return hotSpots;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Cleared before reading, so a reused instance holds only this answer's hot spots.
        hotSpots.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            // The descriptor goes as an int id and three strings. write() sends them in the order
            // name, value, type name, and read() takes them in that order.
            ProbeDescriptor descriptor = new ProbeDescriptor(input.readInt(), SerializationUtil.readString(input),
                    SerializationUtil.readString(input), SerializationUtil.readString(input));
            int events = input.readInt();
            long totalTime = input.readLong();
            long value = input.readLong();
            HotSpotBacktraces backtraces = null;
            // The backtraces are two trees, direct operations first and then deferred ones. The
            // flag is false when the hot spot has no backtraces.
            if (input.readBoolean()) {
                backtraces = new HotSpotBacktraces(readTree(input), readTree(input));
            }
            hotSpots.add(new ProbeHotSpot(descriptor, events, totalTime, value, backtraces));
        }
    }

    /**
     * The input must also be an AgentDataReader, or the cast throws ClassCastException.
     */
    private static InvocationFilter readTree(AgentInput input) throws IOException {
        InvocationFilter tree = new InvocationFilter();
        tree.readFrom((AgentDataReader) input, null);
        return tree;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(hotSpots.size());
        for (ProbeHotSpot hotSpot : hotSpots) {
            ProbeDescriptor descriptor = hotSpot.getDescriptor();
            output.writeInt(descriptor.getId());
            SerializationUtil.writeString(output, descriptor.getName());
            SerializationUtil.writeString(output, descriptor.getValue());
            SerializationUtil.writeString(output, descriptor.getTypeName());
            output.writeInt(hotSpot.getCount());
            output.writeLong(hotSpot.getTotalTime());
            output.writeLong(hotSpot.getValue());
            HotSpotBacktraces backtraces = hotSpot.getBacktraces();
            output.writeBoolean(backtraces != null);
            if (backtraces != null) {
                backtraces.getDirectOperations().writeTree((AgentDataWriter) output);
                backtraces.getDeferredOperations().writeTree((AgentDataWriter) output);
            }
        }
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
