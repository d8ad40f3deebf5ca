package com.zendeno.agent.probe.context;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.structures.EventCollection;
import com.zendeno.agent.probe.structures.ThreadState;
import com.zendeno.agent.util.collections.primitive.IntMap;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The kind of events that a probe context records; thread managers keep their events by this key.
 */
public class EventType {

    /**
     * Writes one event in the transfer format.
     */
    public interface EventSerializer {
        /**
         * The same buffer is handed to every event of one writeEvents call.
         */
        void write(ProbeEvent event, ThreadState threadState, byte[] buffer, DataOutputStream out, IntMap<ProbeDescriptor> descriptors) throws IOException;
    }

    /**
     * Writes the number of events, then each event through the serializer.
     */
    public void writeEvents(EventCollection events, ThreadState threadState, byte[] buffer, EventSerializer serializer,
                            DataOutputStream out, IntMap<ProbeDescriptor> descriptors) throws IOException {
        // The list is read once, so the count written below always matches the number of events
        // written after it.
        List<ProbeEvent> list = events.getEvents();
        // The count comes first so the reader knows how many events follow.
        out.writeInt(list.size());
        for (ProbeEvent event : list) {
            serializer.write(event, threadState, buffer, out, descriptors);
        }
    }
}
