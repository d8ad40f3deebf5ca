package com.zendeno.session.options;

import com.zendeno.session.options.types.Aggregation;
import com.zendeno.session.options.types.Scope;
import com.zendeno.session.settings.ViewSettings;

import org.jdom2.Element;

/**
 * The settings of the CPU call graph: which nodes it shows, how it aggregates calls, the
 * threshold below which nodes are left out (when enabled), whether calls are hidden and times
 * averaged, and whether the graph records. Session events for these settings carry
 * {@link #getKey()}.
 */
public class ProfilingOptions extends ViewSettings {
    private Scope scope = Scope.ALL;
    private Aggregation aggregation = Aggregation.CUMULATED;
    private boolean thresholdEnabled;
    private float threshold;
    private boolean hideCalls;
    private boolean averageTimes;
    private boolean recording;

    public ProfilingOptions() {
        super("callGraph");
    }

    public String getKey() {
        return getName();
    }

    public Scope getScope() {
        return scope;
    }

    public Aggregation getAggregation() {
        return aggregation;
    }

    public boolean isThresholdEnabled() {
        return thresholdEnabled;
    }

    public float getThreshold() {
        return threshold;
    }

    public boolean isHideCalls() {
        return hideCalls;
    }

    public boolean isAverageTimes() {
        return averageTimes;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeBoolean(element, "thresholdEnabled", thresholdEnabled);
        writeFloat(element, "threshold", threshold);
        writeBoolean(element, "hideCalls", hideCalls);
        writeBoolean(element, "averageTimes", averageTimes);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        thresholdEnabled = readBoolean(element, "thresholdEnabled", thresholdEnabled);
        threshold = readFloat(element, "threshold", threshold);
        hideCalls = readBoolean(element, "hideCalls", hideCalls);
        averageTimes = readBoolean(element, "averageTimes", averageTimes);
    }
}
