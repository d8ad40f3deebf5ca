/*
 * One name and value pair that IntelliJ's XML serializer writes as a jvm element carrying both as
 * attributes.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

@Tag("jvm")
public class JvmProperty {
    @Attribute("name")
    public String name;
    @Attribute("value")
    public String value;

    public JvmProperty() {
        super();
    }
}
