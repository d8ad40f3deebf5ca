package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a batch of toString requests: the text of each object by its key. Objects whose
 * text is null are left out.
 */
public class StringMapResult extends ProfilingData {
    /**
     * Keeps the order received. A repeated key keeps its place, and its later text replaces the
     * earlier one.
     */
    private final Map<Long, String> values = new LinkedHashMap<Long, String>();

    public StringMapResult() {
    }

    public StringMapResult(Map<Long, String> values) {
        this.values.putAll(values);
    }

    public Map<Long, String> getValues() {
        return values;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        values.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            long key = input.readLong();
            String value = SerializationUtil.readString(input);
            // Null texts are left out, so the map can hold fewer entries than the count read. A
            // key without an entry has no text.
            if (value != null) {
                values.put(key, value);
            }
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(values.size());
        for (Map.Entry<Long, String> entry : values.entrySet()) {
            output.writeLong(entry.getKey());
            SerializationUtil.writeString(output, entry.getValue());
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
