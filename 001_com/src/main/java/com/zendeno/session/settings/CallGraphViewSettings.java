package com.zendeno.session.settings;

import com.zendeno.session.settings.types.ColorInformation;
import com.zendeno.session.settings.types.ColorScaleBase;

import org.jdom2.Element;

/**
 * The call graph: what the node colors show and which outgoing calls are hidden at first.
 */
public class CallGraphViewSettings extends ViewSettings {
    private ColorInformation colorInformation = ColorInformation.TOTAL_TIME;
    private ColorScaleBase colorScaleBase = ColorScaleBase.ALL_NODES;
    private boolean showSignatureTooltips = true;
    private boolean shortenPackages = false;
    private boolean showAverageTimes = false;
    private boolean thresholdEnabled = false;
    private float threshold = 1f;

    public CallGraphViewSettings() {
        super("callGraph");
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
        writeFloat(element, "threshold", threshold);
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
        threshold = readFloat(element, "threshold", threshold);
    }
}
