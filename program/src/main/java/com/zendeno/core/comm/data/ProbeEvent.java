package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The agent's answer to {@code GET_PROBE_EVENT_DATA} (a {@code ProbeEventRequest}): the recorded
 * events of the probe. After the response header the count of events, then each one's probe id,
 * type, description (or none), start time, duration and thread; the events' values stay in the
 * agent.
 */
public class ProbeEvent extends ProfilingData {
    /**
     * Fully qualified, because this class shares the simple name ProbeEvent with the agent's event
     * class.
     */
    private final List<com.zendeno.agent.probe.events.ProbeEvent> payload = new ArrayList<>();

    public ProbeEvent() {
    }

    /**
     * The events are copied into the payload, so later changes to the caller's list do not reach
     * it.
     */
    public ProbeEvent(List<com.zendeno.agent.probe.events.ProbeEvent> events) {
        payload.addAll(events);
    }

    public List<com.zendeno.agent.probe.events.ProbeEvent> getPayload() {
        return payload;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Cleared first, so that reading into a reused object does not keep the previous events.
        payload.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            int probeId = input.readInt();
            int type = input.readInt();
            String description = SerializationUtil.readString(input);
            // Java evaluates arguments left to right, so the longs are read as start time,
            // duration and thread, the order write uses. The null leaves out the values, which
            // stay in the agent.
            payload.add(new com.zendeno.agent.probe.events.ProbeEvent(probeId, type, description,
                    input.readLong(), input.readLong(), input.readLong(), null));
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(payload.size());
        for (com.zendeno.agent.probe.events.ProbeEvent event : payload) {
            output.writeInt(event.getProbeId());
            output.writeInt(event.getType());
            SerializationUtil.writeString(output, event.getDescription());
            output.writeLong(event.getStartTime());
            output.writeLong(event.getDuration());
            output.writeLong(event.getThreadId());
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
