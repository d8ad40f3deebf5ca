/*
 * Protocol message carrying sampled telemetry as a list of entries, each a name, group, key and
 * string value. writeData sends the entry count followed by each entry, and readData reads the
 * same layout into a new list.
 */
package com.zendeno.agent.sampler;

import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.protocol.ProtocolInput;
import com.zendeno.agent.protocol.ProtocolMessage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of telemetry values.
 */
public class TelemetryList extends ProtocolMessage {
    private List<TelemetryEntry> entries = new ArrayList<TelemetryEntry>();

    public TelemetryList(List<TelemetryEntry> entries) {
        // Keeps the caller's list itself, so entries added to it before writeData are sent too.
        this.entries = entries;
    }

    public TelemetryList() throws IOException {
    }

    @Override
    protected void writeData(DataOutput output) throws IOException {
        output.writeInt(entries.size());
        for (TelemetryEntry telemetryEntry : entries) {
            telemetryEntry.writeTo(output);
        }
    }

    @Override
    public void readData(ProtocolInput dataInput, int count) throws IOException {
        // Assigns a new list instead of clearing the old one, so a list passed to the constructor
        // is never changed by reading.
        entries = new ArrayList<TelemetryEntry>();
        int n = dataInput.readInt();
        for (int i = 0; i < n; i++) {
            entries.add(new TelemetryEntry(dataInput));
        }
    }

    public List<TelemetryEntry> getEntries() {
        return entries;
    }

    public static class TelemetryEntry {
        private final String name;
        private final String group;
        private final String key;
        private final String value;

        public TelemetryEntry(String name, String group, String key, String value) {
            this.name = name;
            this.group = group;
            this.key = key;
            this.value = value;
        }

        public TelemetryEntry(DataInput dataInput) throws IOException {
            name = dataInput.readUTF();
            group = dataInput.readUTF();
            key = dataInput.readUTF();
            // Only value goes through SerializationUtil, while the other three fields use readUTF,
            // so both sides must use the matching SerializationUtil call for this one field.
            value = SerializationUtil.readString(dataInput);
        }

        /**
         * The field order must match the DataInput constructor exactly: name, group, key, then
         * value.
         */
        public void writeTo(DataOutput output) throws IOException {
            output.writeUTF(name);
            output.writeUTF(group);
            output.writeUTF(key);
            SerializationUtil.writeString(output, value);
        }

        public String getName() {
            return name;
        }

        public String getGroup() {
            return group;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
