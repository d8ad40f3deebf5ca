/*
 * The two kinds of agent that AgentLoader can load, looked up by name through EnumLookup.
 */
package com.zendeno.attach;

import com.welneria.framework.util.EnumLookup;

public enum AgentType {
    JAVA("Java agent"), NATIVE("Native agent");

    private String description;

    private static EnumLookup<AgentType> registry = new EnumLookup<AgentType>(AgentType.values());

    public static AgentType fromName(String name) {
        return registry.find(name);
    }

    private AgentType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // JvmProcess passes this description to the helper process as its agent type argument.
        return this.description;
    }
}
