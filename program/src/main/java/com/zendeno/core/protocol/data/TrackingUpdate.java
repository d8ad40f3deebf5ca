package com.zendeno.core.protocol.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.util.data.series.ValueSeries;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The new samples of the tracked hot spots and control objects (see {@code TrackingCommand}): after
 * the response header, the sample times (relative to the session time) and, for each probe, its
 * tracked elements with the index of their first new sample and one series of values per kind
 * of value.
 */
public class TrackingUpdate extends ProfilingData {

    /**
     * An empty series until read, so getTimes never returns null.
     */
    private ValueSeries times = new ValueSeries(new int[0]);
    private final List<ProbeSection> sections = new ArrayList<ProbeSection>();

    public ValueSeries getTimes() {
        return times;
    }

    public List<ProbeSection> getSections() {
        return sections;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The times come before the sections; write keeps the same order.
        times = readSeries(input);
        sections.clear();
        // Counts down from the count in the stream; a count of 0 or below reads no sections.
        for (int i = input.readInt(); i > 0; i--) {
            ProbeSection section = new ProbeSection(input.readUTF());
            for (int j = input.readInt(); j > 0; j--) {
                String[] descriptions = new String[input.readInt()];
                for (int k = 0; k < descriptions.length; k++) {
                    descriptions[k] = input.readUTF();
                }
                // Ordinal bytes index the enum values. A byte out of range throws
                // ArrayIndexOutOfBoundsException, and reordering either enum changes how streams
                // read.
                TrackingInfo info = new TrackingInfo(descriptions, ProbeObjectType.values()[input.readByte()],
                        ProbeValueType.values()[input.readByte()]);
                // Index of the element's first new sample. For example, 10 with three values
                // covers samples 10, 11 and 12.
                int startIndex = input.readInt();
                // One series per kind of value, with the number taken from the stream.
                ValueSeries[] series = new ValueSeries[input.readInt()];
                for (int k = 0; k < series.length; k++) {
                    series[k] = readSeries(input);
                }
                section.entries.add(new Entry(info, startIndex, series));
            }
            sections.add(section);
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        writeSeries(output, times);
        output.writeInt(sections.size());
        for (ProbeSection section : sections) {
            output.writeUTF(section.probeName);
            output.writeInt(section.entries.size());
            for (Entry entry : section.entries) {
                String[] descriptions = entry.trackingInfo.getDescriptions();
                output.writeInt(descriptions.length);
                for (String description : descriptions) {
                    output.writeUTF(description);
                }
                output.writeByte(entry.trackingInfo.getObjectType().ordinal());
                output.writeByte(entry.trackingInfo.getValueType().ordinal());
                output.writeInt(entry.startIndex);
                output.writeInt(entry.series.length);
                for (ValueSeries series : entry.series) {
                    writeSeries(output, series);
                }
            }
        }
    }

    private static ValueSeries readSeries(AgentInput input) throws IOException {
        // A negative length throws NegativeArraySizeException.
        int[] values = new int[input.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readInt();
        }
        return new ValueSeries(values);
    }

    private static void writeSeries(AgentOutput output, ValueSeries series) throws IOException {
        // Length prefix, then the values, mirroring readSeries.
        output.writeInt(series.getValues().length);
        for (int value : series.getValues()) {
            output.writeInt(value);
        }
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * The tracked elements of one probe.
     */
    public static class ProbeSection {
        private final String probeName;
        private final List<Entry> entries = new ArrayList<Entry>();

        /**
         * Package-private, so entries are added only by read in this class.
         */
        ProbeSection(String probeName) {
            this.probeName = probeName;
        }

        public String getProbeName() {
            return probeName;
        }

        public List<Entry> getEntries() {
            return entries;
        }
    }

    /**
     * The new samples of one tracked element.
     */
    public static class Entry {
        private final TrackingInfo trackingInfo;
        private final int startIndex;
        private final ValueSeries[] series;

        /**
         * The array is kept as given and getSeries returns that same array, so a caller's changes
         * show in the entry.
         */
        Entry(TrackingInfo trackingInfo, int startIndex, ValueSeries[] series) {
            this.trackingInfo = trackingInfo;
            this.startIndex = startIndex;
            this.series = series;
        }

        public TrackingInfo getTrackingInfo() {
            return trackingInfo;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public ValueSeries[] getSeries() {
            return series;
        }
    }
}
