package com.zendeno.agent.probe;

/**
 * A payload description that the agent interned under an ID, so that payloads and events refer to
 * it by number. It is the probe its payloads and events are shown for, under the probe's name.
 */
public class ProbeDescriptor extends Probe {
    /**
     * Stands for the hot spots that the agent consolidated into one because there were too many.
     */
    public static final ProbeDescriptor CONSOLIDATED = new ProbeDescriptor(-1, "consolidated", "Consolidated hot spots");
    /**
     * Stands for the payloads that only flag the call tree node they are at.
     */
    public static final ProbeDescriptor FLAG = new ProbeDescriptor(-2, "flag", "Flag");

    /**
     * This is the id the agent interned, not a built-in probe's id. Negative ids are reserved for
     * CONSOLIDATED and FLAG.
     */
    private final int id;
    private final String name;
    private final String value;
    private final String typeName;

    /**
     * @param name the name of the probe
     * @param value the description
     */
    public ProbeDescriptor(int id, String name, String value) {
        this(id, name, value, null);
    }

    /**
     * @param typeName the type of the payload, by which the GUI filters payloads and picks their
     *                 icon; null for none
     */
    public ProbeDescriptor(int id, String name, String value, String typeName) {
        // The name is passed on as well, so the meta data id equals the probe name.
        super(name);
        this.id = id;
        this.name = name;
        this.value = value;
        this.typeName = typeName;
    }

    /**
     * This overrides the built-in lookup in Probe, so getPayloadId also returns the interned id,
     * even for a custom probe.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getTypeName() {
        return typeName;
    }
}
