package com.zendeno.agent.probe;

import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.structures.CallTreePayload;
import com.zendeno.agent.util.collections.primitive.IntList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the agent's Java side collects for transfer: the probe contexts, and the payloads that the
 * probes recorded, by probe ID.
 */
public class JavaCollector {
    /**
     * Copy-on-write so that iterating over the contexts, as getProbeContext does, needs no lock
     * while contexts are added.
     */
    public final List<ProbeContext2> allContexts = new CopyOnWriteArrayList<ProbeContext2>();
    /**
     * The ids of the telemetry events, in the order of the telemetry samples of a snapshot.
     */
    public final IntList telemetryTimes = new IntList();

    /**
     * Set once the trigger configuration has registered all its interceptors.
     */
    public volatile boolean interceptorMapComplete;

    private final Map<Integer, List<BasePayloadInfo>> payloads = new ConcurrentHashMap<Integer, List<BasePayloadInfo>>();
    /**
     * Volatile so that a reset from one thread is seen by the thread that transfers.
     */
    private volatile int transferredContexts;
    /** The most telemetry samples kept for a probe until they are transferred. */
    public static final int MAXIMUM_TELEMETRY_SAMPLES = 3600;
    private final Map<Integer, List<long[]>> telemetrySamples = new ConcurrentHashMap<Integer, List<long[]>>();
    private final Map<Integer, CallTreePayload> callTreePayloads = new ConcurrentHashMap<Integer, CallTreePayload>();
    private final Map<String, Object> properties;
    private final boolean loaded;

    public JavaCollector() {
        this(new ConcurrentHashMap<String, Object>(), false);
    }

    /**
     * @param properties the properties of the recorded session
     * @param loaded whether the collector holds what a snapshot recorded rather than this JVM
     */
    public JavaCollector(Map<String, Object> properties, boolean loaded) {
        this.properties = properties;
        this.loaded = loaded;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The probe events merged by the call tree node they belong to, keyed by its ID.
     */
    public Map<Integer, CallTreePayload> getCallTreePayloadMap() {
        return callTreePayloads;
    }

    public void initProbes(Collection<ProbeContext2> contexts) {
        allContexts.clear();
        allContexts.addAll(contexts);
    }

    public void addProbeContext(ProbeContext2 context) {
        allContexts.add(context);
    }

    /**
     * @return the context with the name, or null
     */
    public ProbeContext2 getProbeContext(String name) {
        for (ProbeContext2 context : allContexts) {
            // The first context with the name is returned if several share it.
            if (context.getName().equals(name)) {
                return context;
            }
        }
        return null;
    }

    public void addPayload(int probeId, BasePayloadInfo payload) {
        // computeIfAbsent creates one list per probe even when threads add payloads at the same
        // time.
        payloads.computeIfAbsent(probeId, id -> new CopyOnWriteArrayList<BasePayloadInfo>()).add(payload);
    }

    public List<BasePayloadInfo> getPayloads(int probeId) {
        List<BasePayloadInfo> list = payloads.get(probeId);
        // For an unknown probe a new empty list, which is not stored: adding to it records
        // nothing.
        return list == null ? new ArrayList<BasePayloadInfo>() : list;
    }

    public void clearPayload(int probeId) {
        payloads.remove(probeId);
    }

    /**
     * Keeps a telemetry sample of a probe: the time followed by the values.
     */
    public void addTelemetrySample(int probeId, long time, long[] values) {
        List<long[]> samples = telemetrySamples.computeIfAbsent(probeId, id -> new CopyOnWriteArrayList<long[]>());
        // Example: values {5, 7} at time 100 give the sample {100, 5, 7}.
        long[] sample = new long[values.length + 1];
        sample[0] = time;
        System.arraycopy(values, 0, sample, 1, values.length);
        samples.add(sample);
        // The oldest sample is dropped once there are more than 3600, so a probe keeps its most
        // recent 3600.
        if (samples.size() > MAXIMUM_TELEMETRY_SAMPLES) {
            samples.remove(0);
        }
    }

    public List<long[]> getTelemetrySamples(int probeId) {
        List<long[]> samples = telemetrySamples.get(probeId);
        // As with payloads, a new empty list that is not stored when the probe has no samples.
        return samples == null ? new ArrayList<long[]>() : samples;
    }

    /**
     * The number of contexts whose descriptions were transferred already.
     */
    public int getTransferredContexts() {
        return transferredContexts;
    }

    /**
     * Makes the next transfer send the descriptions of all contexts again.
     */
    public void resetDescriptorTransfer() {
        transferredContexts = 0;
    }
}
