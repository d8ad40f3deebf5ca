package com.zendeno.session.triggers.actions;

import java.util.EnumSet;
import java.util.Set;

import org.jdom2.Element;

/**
 * Starts or stops recordings; starting CPU or allocation recording may reset the data recorded so
 * far. Each recording is a child element with {@code enabled="true"}.
 */
public class RecordingAction extends TriggerAction {
    public static final String START = "startRecording";
    public static final String STOP = "stopRecording";

    public enum Recording {
        CPU("cpu"), ALLOCATION("allocation"), THREAD("thread"), TELEMETRY("telemetry"), METHOD_STATS("methodStats");

        private final String key;

        Recording(String key) {
            this.key = key;
        }
    }

    /**
     * A recording in resets counts only while it is also in recordings. save and load drop any
     * other entry.
     */
    private final Set<Recording> recordings = EnumSet.noneOf(Recording.class);
    private final Set<Recording> resets = EnumSet.noneOf(Recording.class);

    public RecordingAction(boolean start) {
        // Only the element name tells start from stop; nothing else in the saved form records it.
        super(start ? START : STOP);
    }

    /**
     * The live set; callers add and remove recordings in place.
     */
    public Set<Recording> getRecordings() {
        return recordings;
    }

    /**
     * The recordings (CPU, allocation) whose data is reset when they start.
     */
    public Set<Recording> getResets() {
        return resets;
    }

    @Override
    public void save(Element element) {
        for (Recording recording : recordings) {
            Element child = new Element(recording.key);
            writeAttribute(child, "enabled", true);
            // resetData is written only when true, so a missing attribute reads as false.
            if (resets.contains(recording)) writeAttribute(child, "resetData", true);
            element.addContent(child);
        }
    }

    @Override
    public void load(Element element) {
        // Cleared first, so a load replaces the earlier settings instead of merging with them.
        recordings.clear();
        resets.clear();
        // Only children named by a Recording key are read, the first of each name. Other children
        // are ignored.
        for (Recording recording : Recording.values()) {
            Element child = element.getChild(recording.key);
            if (child != null && readAttribute(child, "enabled", false)) {
                recordings.add(recording);
                if (readAttribute(child, "resetData", false)) resets.add(recording);
            }
        }
    }
}
