package com.zendeno.config.views;

import com.zendeno.config.views.options.TimeDisplay;
import com.zendeno.session.settings.ViewSettings;

import org.jdom2.Element;

/**
 * The call tracer view: how many traces are recorded and how they are shown.
 */
public class CallTracerConfig extends ViewSettings {
    /**
     * There is no range check here or in load, so any stored int becomes the limit.
     */
    private int maxTraces = 100000;
    private boolean recordFilteredClasses = false;
    private TimeDisplay timeDisplay = TimeDisplay.ABSOLUTE;
    private boolean showSignature = false;
    private boolean showClassNames = true;

    public CallTracerConfig() {
        super("callTracer");
    }

    public int getMaxTraces() {
        return maxTraces;
    }

    public void setMaxTraces(int maxTraces) {
        this.maxTraces = maxTraces;
    }

    public boolean isRecordFilteredClasses() {
        return recordFilteredClasses;
    }

    public void setRecordFilteredClasses(boolean recordFilteredClasses) {
        this.recordFilteredClasses = recordFilteredClasses;
    }

    public TimeDisplay getTimeDisplay() {
        return timeDisplay;
    }

    public void setTimeDisplay(TimeDisplay timeDisplay) {
        this.timeDisplay = timeDisplay;
    }

    public boolean isShowSignature() {
        return showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    public boolean isShowClassNames() {
        return showClassNames;
    }

    public void setShowClassNames(boolean showClassNames) {
        this.showClassNames = showClassNames;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        // The limit is written as an int under maxTraces, the same key load reads.
        writeInt(element, "maxTraces", maxTraces);
        writeBoolean(element, "recordFilteredClasses", recordFilteredClasses);
        writeEnum(element, "timeDisplay", timeDisplay);
        writeBoolean(element, "showSignature", showSignature);
        writeBoolean(element, "showClassNames", showClassNames);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // The current value is passed as the default for the limit and for every other entry.
        maxTraces = readInt(element, "maxTraces", maxTraces);
        recordFilteredClasses = readBoolean(element, "recordFilteredClasses", recordFilteredClasses);
        timeDisplay = readEnum(element, "timeDisplay", timeDisplay);
        showSignature = readBoolean(element, "showSignature", showSignature);
        showClassNames = readBoolean(element, "showClassNames", showClassNames);
    }
}
