/*
 * Names the two agent kinds, each with a description that toString returns and that
 * fromDescription maps back to the constant through a lookup built from values().
 */
package com.zendeno.attach;

import com.welneria.framework.util.EnumLookup;

public enum AgentType {

    JAVA("Java agent"),
    NATIVE("Native agent");

    private static EnumLookup<AgentType> lookup = new EnumLookup<AgentType>(values());

    public static AgentType fromDescription(String description) {
        return lookup.get(description);
    }

    private String description;

    AgentType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
