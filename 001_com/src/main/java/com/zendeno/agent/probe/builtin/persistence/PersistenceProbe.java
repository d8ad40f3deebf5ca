package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for JPA and Hibernate. Its interceptors, one for each group of intercepted
 * persistence methods, record into it.
 */
public class PersistenceProbe extends BaseProbe {
    private final boolean recordEntities;

    /**
     * @param recordEntities whether the entity classes are part of the descriptions
     */
    public PersistenceProbe(boolean recordEntities) {
        this.recordEntities = recordEntities;
    }

    public boolean isRecordEntities() {
        return recordEntities;
    }

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("JPA/Hibernate").payload(true).events(true);
    }
}
