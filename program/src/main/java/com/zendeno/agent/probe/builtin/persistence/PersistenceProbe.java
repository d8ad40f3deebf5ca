package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.agent.probe.builtin.AverageDurationProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for JPA and Hibernate. Its interceptors, one for each group of intercepted
 * persistence methods, record their operations into it.
 */
public class PersistenceProbe extends AverageDurationProbe {
    /**
     * These are indexes into the names passed to timedMetaData: 0 is "Entity Operation", 1
     * "Query", 2 "Flush" and 3 "Commit". Keep both in the same order.
     */
    public static final int ENTITY_OPERATION = 0;
    public static final int QUERY = 1;
    public static final int FLUSH = 2;
    public static final int COMMIT = 3;

    private final boolean recordEntities;

    /**
     * @param recordEntities whether the entity classes are part of the descriptions
     */
    public PersistenceProbe(boolean recordEntities) {
        // When false, describeEntityOperation gives only the method name.
        this.recordEntities = recordEntities;
    }

    public boolean isRecordEntities() {
        return recordEntities;
    }

    @Override
    public ProbeMetaData getMetaData() {
        return timedMetaData("JPA/Hibernate", "Entity Operation", "Query", "Flush", "Commit");
    }

    /**
     * Starts timing an operation of the calling thread, unless it runs one already.
     */
    public void startOperation(int type, String description) {
        enter(type, description);
    }

    public void endOperation() {
        exit(null);
    }
}
