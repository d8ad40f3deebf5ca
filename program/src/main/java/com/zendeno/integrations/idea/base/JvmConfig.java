/*
 * Holds a checksum and a list of JVM properties in the shape IntelliJ's XML serializer maps, with
 * the checksum as an attribute and the properties as child elements.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;

import java.util.ArrayList;
import java.util.List;

public class JvmConfig {
    @Attribute("checksum")
    public long checksum;

    /**
     * With both wrapper tags turned off, each property element sits directly under this object's
     * own element.
     */
    @AbstractCollection(surroundWithTag = false)
    @Property(surroundWithTag = false)
    public List<JvmProperty> entries;

    public JvmConfig() {
        super();
        // Starts as an empty list rather than null.
        this.entries = new ArrayList<>();
    }
}
