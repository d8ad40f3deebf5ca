package com.zendeno.core.comm.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.core.data.ParameterEntry;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The values that the agent recorded, by id: each entry follows a true flag, the list ends with a
 * false one.
 */
public class ParameterData extends ProfilingData {
    private Map<Long, ParameterEntry> entries = new HashMap<Long, ParameterEntry>();

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        entries.clear();
        // Each entry is a true flag, the id and the text; a false flag ends the list, so an empty
        // map is a single false.
        while (input.readBoolean()) {
            long id = input.readLong();
            entries.put(id, new ParameterEntry(SerializationUtil.readString(input)));
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        for (Map.Entry<Long, ParameterEntry> entry : entries.entrySet()) {
            output.writeBoolean(true);
            output.writeLong(entry.getKey());
            // A null entry is written as a null string.
            SerializationUtil.writeString(output, entry.getValue() == null ? null : entry.getValue().getData());
        }
        output.writeBoolean(false);
    }

    public Map<Long, ParameterEntry> getEntries() {
        return entries;
    }

    /**
     * The map is kept as given, not copied, so a later read clears and refills the caller's map.
     */
    public void setEntries(Map<Long, ParameterEntry> entries) {
        this.entries = entries;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
