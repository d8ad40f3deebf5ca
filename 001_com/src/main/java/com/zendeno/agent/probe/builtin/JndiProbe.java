package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for JNDI.
 */
public class JndiProbe extends BaseProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("JNDI").payload(true).events(true);
    }
}
