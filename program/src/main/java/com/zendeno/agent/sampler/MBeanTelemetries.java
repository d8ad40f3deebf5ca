package com.zendeno.agent.sampler;

import com.zendeno.agent.protocol.ProtocolInput;
import com.zendeno.agent.protocol.ProtocolMessage;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Protocol message with the MBean telemetries the GUI configured; reading it replaces the MBean
 * telemetries in the sampler. Wire format: an int count followed by each entry.
 */
public class MBeanTelemetries extends ProtocolMessage {
    /**
     * Separates the elements of an attribute path: the MBean attribute, then the names resolved
     * inside its value.
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * Replaced, not filled, by readData; the constructor's list is kept as passed.
     */
    private List<Entry> entries = new ArrayList<Entry>();

    public MBeanTelemetries(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Used for reading; readData replaces the list.
     */
    public MBeanTelemetries() {
    }

    @Override
    protected void writeData(DataOutput output) throws IOException {
        // A count then the entries, the layout readData expects.
        output.writeInt(entries.size());
        for (Entry entry : entries) {
            entry.writeTo(output);
        }
    }

    @Override
    public void readData(ProtocolInput input, int version) throws IOException {
        // If reading fails midway, entries holds those read so far and the sampler is not updated.
        entries = new ArrayList<Entry>();
        int n = input.readInt();
        // A negative count makes this constructor throw IllegalArgumentException.
        List<MBeanTelemetry> telemetries = new ArrayList<MBeanTelemetry>(n);
        for (int i = 0; i < n; i++) {
            Entry entry = new Entry(input);
            // Kept even when its name doesn't parse, so getEntries matches what was sent.
            entries.add(entry);
            // An entry whose object name does not parse is only logged, so the others are
            // still sampled.
            try {
                telemetries.add(entry.createTelemetry());
            } catch (MalformedObjectNameException e) {
                System.err.println("ZendeNo> invalid MBean name " + entry.objectName);
            }
        }
        // Called even when the list is empty, which removes all MBean telemetries.
        Sampler.updateMBeanTelemetries(telemetries);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * One sampled MBean attribute: the telemetry group and series it is shown in, the attribute
     * path and the object name of the MBean.
     */
    public static class Entry {
        private final String group;
        private final String series;
        private final String attributePath;
        private final String objectName;

        public Entry(String group, String series, String attributePath, String objectName) {
            this.group = group;
            this.series = series;
            this.attributePath = attributePath;
            this.objectName = objectName;
        }

        /**
         * The field order here must match writeTo exactly.
         */
        public Entry(DataInput input) throws IOException {
            group = input.readUTF();
            series = input.readUTF();
            attributePath = input.readUTF();
            objectName = input.readUTF();
        }

        /**
         * writeUTF throws on a null field and on text over 65535 encoded bytes.
         */
        public void writeTo(DataOutput output) throws IOException {
            output.writeUTF(group);
            output.writeUTF(series);
            output.writeUTF(attributePath);
            output.writeUTF(objectName);
        }

        /**
         * split takes a regex in which "/" is literal: "HeapMemoryUsage/used" gives two names;
         * trailing empty names are dropped.
         */
        MBeanTelemetry createTelemetry() throws MalformedObjectNameException {
            // Group and series go in the order ScriptTelemetryList passes them for script telemetries.
            return new MBeanTelemetry(group, series, new ObjectName(objectName), attributePath.split(PATH_SEPARATOR));
        }
    }
}
