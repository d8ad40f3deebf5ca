package com.zendeno.config.ide;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * Where the IDE that an integration was installed into is, and the IDE's user directory where one
 * is set (its plugins directory is cleaned of the plugin's earlier versions too).
 */
public class IdeSettings extends SettingsBase {
    private String path = "";
    /**
     * Null, unlike path, means no user directory is set.
     */
    private String userDirectory;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * null where none is set.
     */
    public String getUserDirectory() {
        return userDirectory;
    }

    @Override
    public void save(Element element) {
        writeString(element, "path", path);
        // Left out when null, so loading the element leaves the field as it was.
        if (userDirectory != null) {
            writeString(element, "userDirectory", userDirectory);
        }
    }

    @Override
    public void load(Element element) {
        path = readString(element, "path", path);
        // Without the attribute, the current value serves as the default.
        userDirectory = readString(element, "userDirectory", userDirectory);
    }
}
