package com.zendeno.session.config;

import com.welneria.framework.chooser.Named;
import com.zendeno.session.SettingsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jdom2.Element;

/**
 * A named set of recordings that a session starts with: recording names such as "cpu" or "alloc"
 * and the keys of the probes to record, in one list.
 */
public class RecordingProfile extends SettingsBase implements Named {
    /**
     * Each new profile gets a random id. A loaded element without an id keeps the id generated for
     * this instance, because the current value is passed as the default.
     */
    private String id = UUID.randomUUID().toString();
    private String name = "";
    private List<String> recordings = new ArrayList<>();

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public List<String> getRecordings() {
        return recordings;
    }

    public void setRecordings(List<String> recordings) {
        this.recordings = recordings;
    }

    /**
     * The recordings by the ids of the actions that switch them, the same list.
     */
    public List<String> getActionNames() {
        // This returns the same list object as getRecordings, so a change made through either one
        // shows in both.
        return recordings;
    }

    /**
     * The match is exact, so a recording name and a probe key are told apart only by their text.
     */
    public boolean hasRecording(String name) {
        return recordings.contains(name);
    }

    @Override
    public void save(Element element) {
        writeString(element, "id", id);
        writeString(element, "name", name);
        writeStringList(recordings, "recordings", "recording", element);
    }

    @Override
    public void load(Element element) {
        id = readString(element, "id", id);
        name = readString(element, "name", name);
        // The list is cleared first so that entries from an earlier load or edit do not remain
        // alongside the loaded ones.
        recordings.clear();
        readStringList(recordings, "recordings", "recording", element);
    }

    @Override
    public String toString() {
        return name;
    }
}
