package com.welneria.framework.xml;

import org.jdom2.Element;

/**
 * JDOM helpers.
 */
public class XmlUtil {
    /**
     * Sets the attribute to the value, replacing any value it had; a null value removes it.
     */
    public static void updateAttribute(Element element, String name, String value) {
        // A null value removes the attribute; an absent one is left absent.
        if (value == null) {
            element.removeAttribute(name);
        } else {
            element.setAttribute(name, value);
        }
    }
}
