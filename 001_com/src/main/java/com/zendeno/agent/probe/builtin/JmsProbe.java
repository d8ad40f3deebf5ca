package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for JMS.
 */
public class JmsProbe extends BaseProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("JMS").payload(true).events(true);
    }
}
