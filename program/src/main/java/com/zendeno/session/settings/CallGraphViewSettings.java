package com.zendeno.session.settings;

import com.zendeno.session.options.types.Aggregation;
import com.zendeno.session.options.types.Scope;
import com.zendeno.session.settings.types.ColorInformation;
import com.zendeno.session.settings.types.ColorScaleBase;

import org.jdom2.Element;

/**
 * The call graph: what the node colors show and which outgoing calls are hidden at first, which
 * nodes it shows, how it aggregates calls, the threshold below which nodes are left out (when
 * enabled), whether calls are hidden and times averaged, and whether the graph records. Session
 * events for these settings carry {@link #getKey()}.
 */
public class CallGraphViewSettings extends ViewSettings {
    private ColorInformation colorInformation = ColorInformation.TOTAL_TIME;
    private ColorScaleBase colorScaleBase = ColorScaleBase.ALL_NODES;
    private boolean showSignatureTooltips = true;
    private boolean shortenPackages = false;
    private boolean showAverageTimes = false;
    private boolean thresholdEnabled = false;
    /**
     * The threshold applies only while thresholdEnabled is true. Both are stored, so turning the
     * threshold off keeps its value.
     */
    private float threshold = 1f;
    /**
     * Scope, aggregation and recording are neither set nor stored in this class. They keep ALL,
     * CUMULATED and false unless changed elsewhere.
     */
    private Scope scope = Scope.ALL;
    private Aggregation aggregation = Aggregation.CUMULATED;
    private boolean hideCalls;
    private boolean recording;

    public CallGraphViewSettings() {
        super("callGraph");
    }

    /**
     * The key is the view name "callGraph", the same name as the element that holds these
     * settings.
     */
    public String getKey() {
        return getName();
    }

    public Scope getScope() {
        return scope;
    }

    public Aggregation getAggregation() {
        return aggregation;
    }

    public boolean isHideCalls() {
        return hideCalls;
    }

    /**
     * Recording is not part of save or load, so loading settings leaves the current recording
     * state as it is.
     */
    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public ColorInformation getColorInformation() {
        return colorInformation;
    }

    public void setColorInformation(ColorInformation colorInformation) {
        this.colorInformation = colorInformation;
    }

    public ColorScaleBase getColorScaleBase() {
        return colorScaleBase;
    }

    public void setColorScaleBase(ColorScaleBase colorScaleBase) {
        this.colorScaleBase = colorScaleBase;
    }

    public boolean isShowSignatureTooltips() {
        return showSignatureTooltips;
    }

    public void setShowSignatureTooltips(boolean showSignatureTooltips) {
        this.showSignatureTooltips = showSignatureTooltips;
    }

    public boolean isShortenPackages() {
        return shortenPackages;
    }

    public void setShortenPackages(boolean shortenPackages) {
        this.shortenPackages = shortenPackages;
    }

    public boolean isShowAverageTimes() {
        return showAverageTimes;
    }

    public void setShowAverageTimes(boolean showAverageTimes) {
        this.showAverageTimes = showAverageTimes;
    }

    public boolean isThresholdEnabled() {
        return thresholdEnabled;
    }

    public void setThresholdEnabled(boolean thresholdEnabled) {
        this.thresholdEnabled = thresholdEnabled;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeEnum(element, "colorInformation", colorInformation);
        writeEnum(element, "colorScaleBase", colorScaleBase);
        writeBoolean(element, "showSignatureTooltips", showSignatureTooltips);
        writeBoolean(element, "shortenPackages", shortenPackages);
        writeBoolean(element, "showAverageTimes", showAverageTimes);
        writeBoolean(element, "thresholdEnabled", thresholdEnabled);
        // writeFloat stores 1f as "1.0", which readFloat parses back to 1f.
        writeFloat(element, "threshold", threshold);
        writeBoolean(element, "hideCalls", hideCalls);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        colorInformation = readEnum(element, "colorInformation", colorInformation);
        colorScaleBase = readEnum(element, "colorScaleBase", colorScaleBase);
        showSignatureTooltips = readBoolean(element, "showSignatureTooltips", showSignatureTooltips);
        shortenPackages = readBoolean(element, "shortenPackages", shortenPackages);
        showAverageTimes = readBoolean(element, "showAverageTimes", showAverageTimes);
        thresholdEnabled = readBoolean(element, "thresholdEnabled", thresholdEnabled);
        // A malformed threshold gives the threshold held before loading.
        threshold = readFloat(element, "threshold", threshold);
        // hideCalls is restored here and written in save, although this class offers no setter for
        // it.
        hideCalls = readBoolean(element, "hideCalls", hideCalls);
    }
}
