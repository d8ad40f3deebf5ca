package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.util.data.series.ValueSeries;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The new samples of the probe telemetries: after the response header, the sample times (relative
 * to the session time) and, for each probe, its key, the id of the update and one series of
 * values per telemetry of the probe.
 */
public class DataUpdate extends ProfilingData {

    /**
     * The times of the samples.
     */
    public static class Timeline {
        /**
         * Cloned on the way in and on the way out, so neither the caller's array nor a view's
         * shifted copy changes the timeline.
         */
        private final int[] times;

        public Timeline(int[] times) {
            this.times = times.clone();
        }

        /**
         * A copy of the sample times, so that each view that shifts them by its time offset
         * shifts its own.
         */
        public int[] getTimes() {
            return times.clone();
        }
    }

    /**
     * The samples of one probe.
     */
    public static class ProbeData {
        private final String probeKey;
        private final long id;
        private final ValueSeries[] eventSeries;

        public ProbeData(String probeKey, long id, ValueSeries[] eventSeries) {
            this.probeKey = probeKey;
            this.id = id;
            // The series array is kept as given, unlike the times, so it is shared with the
            // caller.
            this.eventSeries = eventSeries;
        }

        public String getProbeKey() {
            return probeKey;
        }

        public long getId() {
            return id;
        }

        public ValueSeries[] getEventSeries() {
            return eventSeries;
        }
    }

    /**
     * An empty timeline until one is read or set, so a new update writes a count of zero times.
     */
    private Timeline timeline = new Timeline(new int[0]);
    private final List<ProbeData> probeData = new ArrayList<ProbeData>();

    public DataUpdate() {
    }

    public DataUpdate(int[] times, List<ProbeData> probeData) {
        this.timeline = new Timeline(times);
        this.probeData.addAll(probeData);
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public List<ProbeData> getProbeData() {
        return probeData;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        timeline = new Timeline(readValues(input));
        // Cleared first, so that reading into a reused update does not keep the previous probes.
        probeData.clear();
        // The probe count counts down, so a zero or negative count reads no probes.
        for (int i = input.readInt(); i > 0; i--) {
            String probeKey = input.readUTF();
            long id = input.readLong();
            ValueSeries[] series = new ValueSeries[input.readInt()];
            for (int j = 0; j < series.length; j++) {
                series[j] = new ValueSeries(readValues(input));
            }
            probeData.add(new ProbeData(probeKey, id, series));
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // Uses the field itself, so the times are written without the copy that getTimes makes.
        writeValues(output, timeline.times);
        output.writeInt(probeData.size());
        for (ProbeData data : probeData) {
            output.writeUTF(data.probeKey);
            output.writeLong(data.id);
            output.writeInt(data.eventSeries.length);
            for (ValueSeries series : data.eventSeries) {
                writeValues(output, series.getValues());
            }
        }
    }

    /**
     * Each list is its length and then its ints. For example, times {0, 500, 1000} travel as 3, 0,
     * 500, 1000. A negative length throws NegativeArraySizeException.
     */
    private static int[] readValues(AgentInput input) throws IOException {
        int[] values = new int[input.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readInt();
        }
        return values;
    }

    private static void writeValues(AgentOutput output, int[] values) throws IOException {
        output.writeInt(values.length);
        for (int value : values) {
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
}
