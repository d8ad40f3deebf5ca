package com.zendeno.api.agent.probe;

import com.zendeno.agent.probe.structures.MetaDataImpl;

/**
 * Describes a probe. Create it with {@link #create(String)} and set the properties with the
 * methods that return the metadata itself.
 */
public interface ProbeMetaData {

    /**
     * Returns a MetaDataImpl for chained setters, e.g.
     * create("name").events(true).telemetry(true).
     */
    static ProbeMetaData create(String name) {
        return new MetaDataImpl(name);
    }

    ProbeMetaData description(String description);

    /**
     * Whether the probe records payloads (strings that it attaches to the call tree).
     */
    ProbeMetaData payload(boolean payload);

    ProbeMetaData events(boolean events);

    ProbeMetaData telemetry(boolean telemetry);
}
