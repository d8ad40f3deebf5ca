package com.zendeno.config.ide;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * Where the IDE that an integration was installed into is.
 */
public class IdeSettings extends SettingsBase {
    private String path = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void save(Element element) {
        writeString(element, "path", path);
    }

    @Override
    public void load(Element element) {
        path = readString(element, "path", path);
    }
}
