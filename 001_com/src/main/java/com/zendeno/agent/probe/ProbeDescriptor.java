package com.zendeno.agent.probe;

/**
 * A payload description that the agent interned under an ID, so that payloads and events refer to
 * it by number.
 */
public class ProbeDescriptor {
    private final int id;
    private final String name;
    private final String value;

    /**
     * @param name the name of the probe
     * @param value the description
     */
    public ProbeDescriptor(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
