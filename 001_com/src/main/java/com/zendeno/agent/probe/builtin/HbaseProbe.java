package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for HBase operations.
 */
public class HbaseProbe extends OperationProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("HBase").payload(true).events(true);
    }
}
