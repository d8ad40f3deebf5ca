package com.zendeno.session.triggers.kinds;

import com.zendeno.session.triggers.Trigger;

import java.util.Arrays;
import java.util.List;

import org.jdom2.Element;

/**
 * Fires when a value of the JVM, named by its element, stays beyond the threshold for the time:
 * "heapUsage" (used heap in percent of the maximum), "cpuLoad" (percent) or "threadCount"; with
 * below, when it stays under the threshold.
 */
public class ThresholdTrigger extends Trigger {
    /**
     * Fixed-size list of the element names this class handles.
     */
    public static final List<String> VALUES = Arrays.asList("heapUsage", "cpuLoad", "threadCount");

    /**
     * Its meaning depends on the element: percent for heapUsage and cpuLoad, a number of threads
     * for threadCount.
     */
    private int threshold;
    private boolean below;
    private int time;
    /**
     * A new trigger counts its time in seconds.
     */
    private String unit = "s";

    public ThresholdTrigger(String value) {
        super(value);
    }

    public static boolean isThreshold(String elementName) {
        return VALUES.contains(elementName);
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isBelow() {
        return below;
    }

    public void setBelow(boolean below) {
        this.below = below;
    }

    public int getTime() {
        return time;
    }

    /**
     * Time and unit change together, so the time is never read under another unit.
     */
    public void setTime(int time, String unit) {
        this.time = time;
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeAttribute(element, "threshold", threshold);
        writeAttribute(element, "below", below);
        writeAttribute(element, "time", time);
        writeAttribute(element, "unit", unit);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each missing attribute keeps the field's current value.
        threshold = readAttribute(element, "threshold", threshold);
        below = readAttribute(element, "below", below);
        time = readAttribute(element, "time", time);
        unit = readAttribute(element, "unit", unit);
    }
}
