package com.zendeno.session.settings;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * The settings of one view. They persist as the attributes of a child element, named after the
 * view, of the element that holds all view settings; without that child the values stay as they
 * are. Subclasses write and read their values in save and load.
 */
public class ViewSettings extends SettingsBase {
    private final String name;

    public ViewSettings(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeSettings(Element parent) {
        // Each call adds a new child. A second call on the same parent leaves two children with
        // this name, and readSettings uses getChild, which reads only the first.
        Element element = new Element(name);
        save(element);
        parent.addContent(element);
    }

    @Override
    public void readSettings(Element parent) {
        Element element = parent.getChild(name);
        // Without the child, load is skipped and every field keeps its current value.
        if (element != null) load(element);
    }

    public static void writeFloat(Element element, String name, float value) {
        // String.valueOf gives text like "1.0" or "NaN", both of which Float.parseFloat reads
        // back.
        element.setAttribute(name, String.valueOf(value));
    }

    /**
     * A missing or malformed attribute gives the default.
     */
    public static float readFloat(Element element, String name, float defaultValue) {
        try {
            // "2.5" gives 2.5f. "abc" throws NumberFormatException and gives the default.
            return Float.parseFloat(readAttribute(element, name, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
