package com.zendeno.session.settings;

import com.zendeno.session.config.MonitorConfig;

import org.jdom2.Element;

/**
 * The thresholds in microseconds below which monitor events are discarded.
 */
public class MonitorRecordingSettings extends ViewSettings implements MonitorConfig {
    /**
     * Defaults are 100 µs for blocking and 100000 µs (0.1 s) for waiting. Events shorter than
     * these are discarded.
     */
    private int blockingThreshold = 100;
    private int waitingThreshold = 100000;

    public MonitorRecordingSettings() {
        super("monitorRecording");
    }

    /**
     * The key of these settings, which the session events for them carry.
     */
    @Override
    public String getConfigKey() {
        // The key is the view name "monitorRecording", so it matches the element name the settings
        // are stored under.
        return getName();
    }

    public int getBlockingThreshold() {
        return blockingThreshold;
    }

    public void setBlockingThreshold(int blockingThreshold) {
        this.blockingThreshold = blockingThreshold;
    }

    public int getWaitingThreshold() {
        return waitingThreshold;
    }

    public void setWaitingThreshold(int waitingThreshold) {
        this.waitingThreshold = waitingThreshold;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeInt(element, "blockingThreshold", blockingThreshold);
        writeInt(element, "waitingThreshold", waitingThreshold);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        blockingThreshold = readInt(element, "blockingThreshold", blockingThreshold);
        waitingThreshold = readInt(element, "waitingThreshold", waitingThreshold);
    }
}
