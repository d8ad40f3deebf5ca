package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The triggers that fire when a telemetry value of the JVM crosses a threshold. The element name
 * of a trigger names the value ({@code heapUsage}: used heap in percent of the maximum heap,
 * {@code cpuLoad}: CPU load of the process in percent, {@code threadCount}: live threads); its
 * {@code threshold} attribute gives the limit, {@code below} whether the trigger fires when the
 * value falls under it rather than rises over it, and {@code time} and {@code unit} how long the
 * value must stay beyond the limit. A trigger fires once each time the value crosses the limit.
 * The values are checked each time the sampler samples.
 */
public class ThresholdManager {
    /**
     * Copy-on-write, so sample can iterate while triggers are created or cleared.
     */
    private static final List<ThresholdTrigger> triggers = new CopyOnWriteArrayList<ThresholdTrigger>();

    private ThresholdManager() {
    }

    /**
     * @return the threshold trigger of the element, or null if the element names no known
     * threshold
     * @throws IOException if the threshold is missing or an action is unknown
     */
    public static RuntimeTrigger createTrigger(XMLElement element) throws IOException {
        // The element name alone picks the value; an unknown name is not an error here.
        Telemetry telemetry = Telemetry.forName(element.getName());
        if (telemetry == null) {
            return null;
        }
        // Built before it is registered: a missing threshold or an unknown action throws, and then
        // nothing is added.
        ThresholdTrigger trigger = new ThresholdTrigger(element, telemetry);
        triggers.add(trigger);
        return trigger;
    }

    public static void clearTriggers() {
        triggers.clear();
    }

    /**
     * Checks the values of all threshold triggers and runs the actions of those that fire.
     */
    public static void sample(long time) {
        for (ThresholdTrigger trigger : triggers) {
            trigger.check(time);
        }
    }

    private enum Telemetry {
        HEAP_USAGE("heapUsage") {
            long getValue() {
                MemoryUsage usage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
                // getMax is -1 when the maximum is undefined, so the committed heap is used
                // instead.
                long max = usage.getMax() > 0 ? usage.getMax() : usage.getCommitted();
                // Integer division rounds down: 300 MB used of 1200 MB gives 25, 1199 MB of 1200
                // MB gives 99.
                return usage.getUsed() * 100 / max;
            }
        },
        CPU_LOAD("cpuLoad") {
            long getValue() {
                OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
                // Process CPU load needs the com.sun.management extension; without it, or when it
                // reports a negative value, -1 marks the value as unavailable.
                double load = bean instanceof com.sun.management.OperatingSystemMXBean
                        ? ((com.sun.management.OperatingSystemMXBean)bean).getProcessCpuLoad() : -1;
                // A load of 0.374 gives 37.
                return load < 0 ? -1 : Math.round(load * 100);
            }
        },
        THREAD_COUNT("threadCount") {
            long getValue() {
                // Counts all live threads, daemon threads included.
                return ManagementFactory.getThreadMXBean().getThreadCount();
            }
        };

        private final String name;

        Telemetry(String name) {
            this.name = name;
        }

        /**
         * @return the current value, negative if it is not available
         */
        abstract long getValue();

        /**
         * Exact, case-sensitive match on the element name.
         */
        static Telemetry forName(String name) {
            for (Telemetry telemetry : values()) {
                if (telemetry.name.equals(name)) {
                    return telemetry;
                }
            }
            return null;
        }
    }

    private static class ThresholdTrigger extends RuntimeTrigger {
        private final Telemetry telemetry;
        private final long threshold;
        private final boolean below;
        private final long duration;
        /** When the value crossed the limit, -1 while it is within. */
        private long crossedSince = -1;
        /**
         * Set once the actions ran for the current crossing and cleared when the value returns
         * within the limit, so each crossing fires at most once.
         */
        private boolean fired;

        ThresholdTrigger(XMLElement xmlElement, Telemetry telemetry) throws IOException {
            super(xmlElement);
            this.telemetry = telemetry;
            if (xmlElement.getStringAttribute("threshold") == null) {
                throw new IOException("Threshold trigger " + xmlElement.getName() + " without a threshold");
            }
            threshold = xmlElement.getIntAttribute("threshold", 0);
            below = readBooleanValue(xmlElement, "below");
            // Without a time attribute the duration is 0, and the trigger fires at the first
            // sample beyond the limit.
            duration = TriggerManager.getTimeMillis(xmlElement.getIntAttribute("time", 0), xmlElement.getStringAttribute("unit", "s"));
        }

        /**
         * Synchronized because crossedSince and fired are read and changed together.
         */
        synchronized void check(long time) {
            long value = telemetry.getValue();
            // Equal to the threshold counts as within: with threshold 90, a value of 90 does not
            // cross and 91 does. An unavailable value also resets the crossing.
            if (value < 0 || (below ? value >= threshold : value <= threshold)) {
                crossedSince = -1;
                fired = false;
                return;
            }
            // Only the first sample of a crossing is kept, so the duration counts from there.
            if (crossedSince < 0) {
                crossedSince = time;
            }
            // With duration 10 s and a crossing at time 1000, the trigger fires at the first
            // sample at 11000 or later. A disabled trigger keeps fired false, so it can still fire
            // once enabled while the value stays beyond the limit.
            if (!fired && time - crossedSince >= duration && isEnabled() && TriggerManager.globalEnabled) {
                fired = true;
                TriggerManager.executeActions(getActions());
            }
        }

        @Override
        protected void changeEnabled(boolean enabled) {
            // the enabled state is checked each time the value is sampled
        }
    }
}
