package com.welneria.framework.persistence;

import com.welneria.framework.util.KeyedEnum;
import com.welneria.framework.util.SettingsContext;
import com.welneria.framework.util.ValidationError;
import com.welneria.framework.validation.ValidationResult;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * Base of settings that persist as attributes of a JDOM element and report changes to property
 * change listeners. Subclasses write and read their values in save and load, or in writeSettings
 * and readSettings; writeSettings and readSettings are what callers use, and by default they run
 * save and load.
 */
public abstract class AbstractPersistable implements SettingsContext {
    private static final String STATE_ELEMENT = "state";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Does nothing by default, so a subclass that overrides only writeSettings and readSettings
     * need not override this.
     */
    public void save(Element element) {
    }

    public void load(Element element) {
    }

    @Override
    public void writeSettings(Element element) {
        save(element);
    }

    @Override
    public void readSettings(Element element) {
        load(element);
    }

    /**
     * The whole settings as an XML string, for restoreState.
     */
    public String saveState() {
        // The root element is named state. restoreState accepts any root name, so the name is
        // never checked.
        Element element = new Element(STATE_ELEMENT);
        writeSettings(element);
        // outputString of an element writes no XML declaration.
        return new XMLOutputter().outputString(element);
    }

    public void restoreState(String state) {
        try {
            // Malformed XML is rethrown as IllegalArgumentException; a null state fails in
            // StringReader.
            readSettings(new SAXBuilder().build(new StringReader(state)).getRootElement());
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Null when the settings are valid, else the first problem found.
     */
    public ValidationError validate() {
        return null;
    }

    public ValidationResult check() {
        ValidationError error = validate();
        // Without an error the result is SUCCESS; otherwise the ValidationError itself is the
        // result.
        return error == null ? ValidationResult.SUCCESS : error;
    }

    public boolean isIncomplete() {
        return validate() != null;
    }

    /**
     * Both asBase and asContext return what this gives, so overriding it changes both.
     */
    protected AbstractPersistable getSelf() {
        return this;
    }

    public AbstractPersistable asBase() {
        return getSelf();
    }

    public SettingsContext asContext() {
        return getSelf();
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * With a property name, only a listener added for that property is removed.
     */
    public void removeListener(String propertyName, PropertyChangeListener listener) {
        // A null name removes a listener that was added for all properties.
        if (propertyName == null) {
            changeSupport.removePropertyChangeListener(listener);
        } else {
            changeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        addListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        removeListener(null, listener);
    }

    /**
     * Listeners hear of a change only when the old and new values differ.
     */
    protected void fireChanged(String propertyName, Object oldValue, Object newValue) {
        // PropertyChangeSupport drops the event when both values are equal and not null. Two null
        // values are still reported as a change.
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void fireChange(String propertyName, String oldValue, String newValue) {
        fireChanged(propertyName, oldValue, newValue);
    }

    protected void fireTextChanged(String propertyName, String oldValue, String newValue) {
        fireChanged(propertyName, oldValue, newValue);
    }

    public static void writeAttribute(Element element, String name, String value) {
        // A null value leaves any existing attribute in place instead of removing it.
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    public static void writeAttribute(Element element, String name, int value) {
        element.setAttribute(name, String.valueOf(value));
    }

    public static void writeAttribute(Element element, String name, boolean value) {
        element.setAttribute(name, String.valueOf(value));
    }

    /**
     * A missing attribute gives the default.
     */
    public static String readAttribute(Element element, String name, String defaultValue) {
        String value = element.getAttributeValue(name);
        return value == null ? defaultValue : value;
    }

    /**
     * A missing or malformed attribute gives the default.
     */
    public static int readAttribute(Element element, String name, int defaultValue) {
        try {
            // A missing attribute parses the default's own text back. Surrounding spaces are
            // accepted, so " 12 " reads as 12, while "abc" gives the default.
            return Integer.parseInt(readAttribute(element, name, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean readAttribute(Element element, String name, boolean defaultValue) {
        String value = element.getAttributeValue(name);
        // Only "true", in any case, reads as true. Any other text that is present, such as "yes",
        // reads as false, not as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static void writeString(Element element, String name, String value) {
        writeAttribute(element, name, value);
    }

    public static String readString(Element element, String name, String defaultValue) {
        return readAttribute(element, name, defaultValue);
    }

    public static void writeInt(Element element, String name, int value) {
        writeAttribute(element, name, value);
    }

    public static int readInt(Element element, String name, int defaultValue) {
        return readAttribute(element, name, defaultValue);
    }

    public static void writeBoolean(Element element, String name, boolean value) {
        writeAttribute(element, name, value);
    }

    public static boolean readBoolean(Element element, String name, boolean defaultValue) {
        return readAttribute(element, name, defaultValue);
    }

    public static void writeEnum(Element element, String name, KeyedEnum value) {
        if (value != null) {
            // The stored text is getKey(), not the constant's name; readEnum matches on the same
            // key.
            element.setAttribute(name, value.getKey());
        }
    }

    /**
     * Finds the value whose key is stored; a missing or unknown key gives the default.
     */
    @SuppressWarnings("unchecked")
    public static <T extends KeyedEnum> T readEnum(Element element, String name, T defaultValue) {
        String key = element.getAttributeValue(name);
        // A null default leaves no set of values to search, so the result is null even when a key
        // is stored.
        if (key != null && defaultValue != null) {
            // The default's getEnumValues decides which constants are searched; the first one
            // whose key matches wins.
            for (Enum value : defaultValue.getEnumValues()) {
                if (((KeyedEnum) value).getKey().equals(key)) {
                    return (T) value;
                }
            }
        }
        return defaultValue;
    }
}
