package com.zendeno.agent.sampler;

import com.zendeno.agent.probe.DurationCollector;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.api.agent.probe.TelemetryProbe;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;

/**
 * The agent's sampling thread: once per interval it samples the telemetries of the probes that are
 * recorded, for transfer with the probe data.
 */
public class Sampler extends Thread {
    /** The sampling interval in milliseconds. */
    public static final int INTERVAL = 1000;

    private static volatile XMLElement config;

    public Sampler(String name) {
        super(name);
        setDaemon(true);
    }

    /**
     * Takes the telemetry settings of the session.
     */
    public static void updateConfig(XMLElement session) {
        config = session;
    }

    /**
     * The free space of the memory pool that holds class metadata, in bytes; -1 if the pool has no
     * limit or is not found.
     */
    public static long getAvailablePermGen() {
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            String name = pool.getName();
            if (name.equals("Metaspace") || name.contains("Perm Gen")) {
                MemoryUsage usage = pool.getUsage();
                return usage.getMax() < 0 ? -1 : usage.getMax() - usage.getUsed();
            }
        }
        return -1;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(INTERVAL);
                sample(System.currentTimeMillis());
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                ProbeHandler.handleThrowable(t);
            }
        }
    }

    /**
     * Samples the telemetries of the recorded probes: the event counts and mean durations of the
     * duration collectors, and the values that telemetry probes fill in.
     */
    static void sample(long time) {
        for (ProbeContext2 context : ProbeHandler.getJavaCollector().allContexts) {
            if (!context.isRecording()) {
                continue;
            }
            long[] values = null;
            if (context.getProbe() instanceof DurationCollector) {
                values = new long[2];
                ((DurationCollector)context.getProbe()).collectAverage(context, values);
            } else if (context.getProbe() instanceof TelemetryProbe) {
                MetaDataImpl metaData = context.getDescriptor();
                int[] data = new int[metaData == null ? 0 : metaData.getTelemetryDefinitions().size()];
                ((TelemetryProbe)context.getProbe()).fillTelemetryData(context, data);
                values = new long[data.length];
                for (int i = 0; i < data.length; i++) {
                    values[i] = data[i];
                }
            }
            if (values != null) {
                ProbeHandler.getJavaCollector().addTelemetrySample(context.getProbeId(), time, values);
            }
        }
    }
}
