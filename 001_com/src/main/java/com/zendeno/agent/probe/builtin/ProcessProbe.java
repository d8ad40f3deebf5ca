package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for Processes.
 */
public class ProcessProbe extends BaseProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("Processes").payload(true).events(true);
    }
}
