package com.zendeno.session.config;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * Agent options and flags beyond the regular profiling settings of a session.
 */
public class AdvancedSettings extends SettingsBase {
    private String options = "";
    private int flags = 0;

    public String getOptions() {
        return options;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public void save(Element element) {
        writeString(element, "options", options);
        writeInt(element, "flags", flags);
    }

    @Override
    public void load(Element element) {
        // Missing keys keep the current values, so a new object reads back empty options and zero
        // flags.
        options = readString(element, "options", options);
        flags = readInt(element, "flags", flags);
    }
}
