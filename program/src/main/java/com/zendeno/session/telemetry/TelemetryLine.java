package com.zendeno.session.telemetry;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * A named telemetry item of a session. When its name clashes with another, it is renamed and
 * keeps its original name, which it gets back once the clash is gone.
 */
public class TelemetryLine extends SettingsBase implements TelemetryEntry {
    private String name = "";
    private String originalName;

    @Override
    public String getName() {
        return name;
    }

    /**
     * A name the user chose, which is the original name from now on.
     */
    public void setName(String name) {
        this.name = name;
        // A name the user sets ends any earlier rename, so there is nothing to restore.
        originalName = null;
    }

    /**
     * A name given to avoid a clash; the original name stays.
     */
    public void rename(String name) {
        // This leaves originalName as it is; if it should be restored later, it must be recorded
        // with setOriginalName.
        this.name = name;
    }

    /**
     * Null unless the item was renamed to avoid a clash.
     */
    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    /**
     * What the item shows, by which an item of the same source is found; by default its name.
     */
    public String getKey() {
        return name;
    }

    public String getDescription() {
        return "";
    }

    @Override
    public void save(Element element) {
        writeAttribute(element, "name", name);
        // originalName is null unless the item was renamed.
        writeAttribute(element, "originalName", originalName);
    }

    @Override
    public void load(Element element) {
        name = readAttribute(element, "name", name);
        // The default here is null rather than the current value, so loading clears any original
        // name the file does not hold.
        originalName = readAttribute(element, "originalName", null);
    }

    @Override
    public String toString() {
        return name;
    }
}
