package com.zendeno.agent.sampler;

import com.zendeno.agent.probe.DurationCollector;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.agent.scripts.TelemetryScript;
import com.zendeno.agent.triggers.ThresholdManager;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.api.agent.probe.TelemetryProbe;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The agent's sampling thread: once per interval it samples the telemetries of the probes that are
 * recorded, for transfer with the probe data, and the session's custom telemetries, and checks
 * the threshold triggers.
 */
public class Sampler extends Thread {
    /** The sampling interval in milliseconds. */
    public static final int INTERVAL = 1000;

    /**
     * Replaced as a whole with fresh copies, never changed in place, so the sampling thread reads
     * a stable list without locking.
     */
    private static volatile List<ScriptTelemetry> scriptTelemetries = Collections.emptyList();
    private static volatile List<MBeanTelemetry> mbeanTelemetries = Collections.emptyList();

    public Sampler(String name) {
        super(name);
        // Daemon, so it doesn't keep the JVM running.
        setDaemon(true);
    }

    /**
     * Takes the custom telemetries of the session ({@code <customTelemetries>}): each line of a
     * telemetry is sampled as a series of a group named like the telemetry, an MBean line as
     * {@link MBeanTelemetries} gives it, a script line with its compiled script class as
     * {@link ScriptTelemetryList} gives it. A line that can't be set up is reported and left out.
     */
    public static void updateConfig(XMLElement session) {
        // No session leaves the current custom telemetries as they are.
        if (session == null) {
            return;
        }
        List<MBeanTelemetry> mbeans = new ArrayList<MBeanTelemetry>();
        List<ScriptTelemetry> scripts = new ArrayList<ScriptTelemetry>();
        try {
            // Without the element both lists end up empty, which stops all custom sampling.
            XMLElement telemetries = ProbeNames.findChildElement(session, "customTelemetries", false);
            for (Object telemetry : telemetries == null ? Collections.emptyList() : telemetries.getChildren()) {
                String group = ((XMLElement)telemetry).getStringAttribute("name", "");
                for (Object child : ((XMLElement)telemetry).getChildren()) {
                    XMLElement line = (XMLElement)child;
                    String series = line.getStringAttribute("name", "");
                    String scriptClass = ProbeNames.getScriptAttribute(line, "script");
                    // Caught per line, so one bad line leaves the others sampled.
                    try {
                        // Only mbeanLine, and scriptLine with a script, are taken; other children
                        // are skipped silently.
                        if (line.getName().equals("mbeanLine")) {
                            mbeans.add(new MBeanTelemetries.Entry(group, series, line.getStringAttribute("attributePath", ""),
                                line.getStringAttribute("objectName", "")).createTelemetry());
                        } else if (line.getName().equals("scriptLine") && scriptClass != null) {
                            scripts.add(new ScriptTelemetry(group, series,
                                (TelemetryScript)TriggerManager.getAgentScript(scriptClass, ClassLoader.getSystemClassLoader())));
                        }
                    } catch (Throwable t) {
                        System.err.println("ZendeNo> custom telemetry " + group + "/" + series + " not sampled: " + t);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // Reached also after an IOException, so the lines read by then replace the old ones.
        updateMBeanTelemetries(mbeans);
        updateScriptTelemetries(scripts);
    }

    /**
     * Replaces the script telemetries that are sampled.
     */
    public static void updateScriptTelemetries(List<ScriptTelemetry> telemetries) {
        // Copied so later changes to the caller's list don't reach the sampler.
        scriptTelemetries = new ArrayList<ScriptTelemetry>(telemetries);
    }

    /**
     * Replaces the MBean telemetries that are sampled.
     */
    public static void updateMBeanTelemetries(List<MBeanTelemetry> telemetries) {
        mbeanTelemetries = new ArrayList<MBeanTelemetry>(telemetries);
    }

    /**
     * The custom telemetries with the values of their last samples.
     */
    public static List<TelemetrySampler> getTelemetries() {
        // MBean telemetries come first, then scripts; a fresh list each call.
        List<TelemetrySampler> telemetries = new ArrayList<TelemetrySampler>(mbeanTelemetries);
        telemetries.addAll(scriptTelemetries);
        return telemetries;
    }

    /**
     * The free space of the memory pool that holds class metadata, in bytes; -1 if the pool has no
     * limit or is not found.
     */
    public static long getAvailablePermGen() {
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            String name = pool.getName();
            // Metaspace on newer JVMs, "Perm Gen" pools on older ones; the first match wins.
            if (name.equals("Metaspace") || name.contains("Perm Gen")) {
                MemoryUsage usage = pool.getUsage();
                // Example: max 256 MB with 100 MB used gives 156 MB; a max of -1 means no limit.
                return usage.getMax() < 0 ? -1 : usage.getMax() - usage.getUsed();
            }
        }
        return -1;
    }

    public void run() {
        while (true) {
            try {
                // Sleeps first, so the first sample comes one interval after start.
                Thread.sleep(INTERVAL);
                sample(System.currentTimeMillis());
            } catch (InterruptedException e) {
                // An interrupt ends the thread; any other throwable is handled and sampling goes
                // on.
                return;
            } catch (Throwable t) {
                ProbeHandler.handleThrowable(t);
            }
        }
    }

    /**
     * Samples the telemetries of the recorded probes: the event counts and mean durations of the
     * duration collectors, and the values that telemetry probes fill in; then the custom
     * telemetries and the values that threshold triggers watch.
     */
    static void sample(long time) {
        sampleProbes(time);
        for (TelemetrySampler telemetry : getTelemetries()) {
            telemetry.sample();
        }
        ThresholdManager.sample(time);
    }

    private static void sampleProbes(long time) {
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
                // One int per telemetry definition; without metadata the probe gets an empty
                // array.
                int[] data = new int[metaData == null ? 0 : metaData.getTelemetryDefinitions().size()];
                ((TelemetryProbe)context.getProbe()).fillTelemetryData(context, data);
                values = new long[data.length];
                // Widened to long so both probe kinds are sent the same way.
                for (int i = 0; i < data.length; i++) {
                    values[i] = data[i];
                }
            }
            // Probes of other kinds send no sample.
            if (values != null) {
                ProbeHandler.getJavaCollector().addTelemetrySample(context.getProbeId(), time, values);
            }
        }
    }
}
