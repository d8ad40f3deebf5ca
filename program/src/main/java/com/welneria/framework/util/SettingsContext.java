package com.welneria.framework.util;

import org.jdom2.Element;

/**
 * Settings that write themselves into a JDOM element and read themselves back from it.
 */
public interface SettingsContext {
    void writeSettings(Element element);

    /**
     * Reads what writeSettings put into the element.
     */
    void readSettings(Element element);
}
