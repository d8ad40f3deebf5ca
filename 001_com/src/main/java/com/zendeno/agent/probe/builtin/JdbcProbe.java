package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.builtin.persistence.PersistenceProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for JDBC. It shares its state with the persistence probe, whose operations
 * run the JDBC statements.
 */
public class JdbcProbe extends BaseProbe {
    private final PersistenceProbe persistenceProbe;

    public JdbcProbe(PersistenceProbe persistenceProbe) {
        this.persistenceProbe = persistenceProbe;
    }

    public PersistenceProbe getPersistenceProbe() {
        return persistenceProbe;
    }

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("JDBC").payload(true).events(true);
    }
}
