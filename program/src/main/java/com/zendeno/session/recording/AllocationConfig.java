package com.zendeno.session.recording;

import com.zendeno.session.model.source.ProbeNodeData;
import com.zendeno.core.session.memory.RecordingMode;
import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * The allocation recording settings of a session: what recording keeps (live objects only, or
 * also garbage collected ones, with or without their classes) and the class or package that
 * recording is restricted to (empty for all classes). The allocation tree takes its recorded data
 * and its settings from it.
 */
public class AllocationConfig extends SettingsBase implements AllocationSource, SettingsSource, ProbeNodeData {
    private RecordingMode recordingMode = RecordingMode.LIVE_ONLY;
    private String classFilter = "";

    /**
     * What the allocation nodes' infos are made with: the session's allocation recording settings.
     */
    public ProbeNodeData getNodeOptions() {
        return this;
    }

    public RecordingMode getRecordingMode() {
        return recordingMode;
    }

    public void setRecordingMode(RecordingMode recordingMode) {
        this.recordingMode = recordingMode;
    }

    /** The class or package recording is restricted to; empty for all classes. */
    public String getClassFilter() {
        return classFilter;
    }

    public void setClassFilter(String classFilter) {
        this.classFilter = classFilter;
    }

    /**
     * Whether recording is restricted to a class or package.
     */
    public boolean isFiltered() {
        return !classFilter.isEmpty();
    }

    @Override
    public void save(Element element) {
        // The mode is stored by its constant name, which load must match exactly, so renaming a
        // constant makes saved sessions keep the current mode.
        writeString(element, "recordingMode", recordingMode.name());
        writeString(element, "classFilter", classFilter);
    }

    @Override
    public void load(Element element) {
        // A stored name that matches no constant, or a missing one, keeps the current mode;
        // matching names one by one avoids the exception that valueOf would throw.
        String mode = readString(element, "recordingMode", recordingMode.name());
        for (RecordingMode candidate : RecordingMode.values()) {
            if (candidate.name().equals(mode)) {
                recordingMode = candidate;
            }
        }
        // The current filter is the fallback, so a session saved without a filter keeps recording
        // all classes.
        classFilter = readString(element, "classFilter", classFilter);
    }
}
