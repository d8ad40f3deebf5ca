package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for Cassandra operations.
 */
public class CassandraProbe extends OperationProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("Cassandra").payload(true).events(true);
    }
}
