package com.zendeno.session;

import com.welneria.framework.chooser.Named;

import org.jdom2.Element;

/**
 * Settings with an id and a name that are stored as one XML element.
 */
public class SessionItem extends SettingsBase implements Named {
    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";

    /**
     * Both start empty; readElement passes the current values as defaults, so missing keys leave
     * them unchanged.
     */
    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return name;
    }

    public void writeElement(Element element) {
        writeString(element, ID_KEY, id);
        writeString(element, NAME_KEY, name);
    }

    public void readElement(Element element) {
        id = readString(element, ID_KEY, id);
        name = readString(element, NAME_KEY, name);
    }

    @Override
    public void save(Element element) {
        writeElement(element);
    }

    @Override
    public void load(Element element) {
        readElement(element);
    }

    /**
     * Writes value as the text of a child element, for values that do not fit an attribute.
     */
    public static void writeText(Element parent, String key, String value) {
        parent.addContent(new Element(key).setText(value));
    }

    public static String readText(Element parent, String key, String defaultValue) {
        Element child = parent.getChild(key);
        // An empty child reads as an empty string; defaultValue is only for a missing child.
        return child == null ? defaultValue : child.getText();
    }
}
