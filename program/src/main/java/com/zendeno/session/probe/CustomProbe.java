package com.zendeno.session.probe;

import com.zendeno.session.SettingsBase;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A probe that the user defines: its name, its description and the entries its dialog offers for
 * choice. Its dialog edits a copy and listens for its changes.
 */
public class CustomProbe extends SettingsBase {
    private String name = "";
    private String description = "";
    private final List<CustomProbeEntry> entries = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        // The event carries both the old and new values, so a listener can see what changed.
        fireChanged("name", oldName, name);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;
        fireChanged("description", oldDescription, description);
    }

    public List<CustomProbeEntry> getEntries() {
        return entries;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    /**
     * A copy through the saved form, with the same entries and no listeners.
     */
    public CustomProbe copy() {
        Element element = new Element("probe");
        save(element);
        CustomProbe copy = new CustomProbe();
        copy.load(element);
        // Entries are not part of the saved form, so they are added here. The copy shares the same
        // entry objects. Listeners are not carried over, because the copy is a new instance.
        copy.entries.addAll(entries);
        return copy;
    }

    @Override
    public void save(Element element) {
        // Only the name and description are written. The entries are left out of the saved form.
        writeString(element, "name", name);
        writeString(element, "description", description);
    }

    @Override
    public void load(Element element) {
        name = readString(element, "name", name);
        description = readString(element, "description", description);
    }
}
