package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for RMI calls, which it also tracks across JVMs.
 */
public class CallTreeTracker extends WebServiceTracker {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("RMI").payload(true).events(true);
    }
}
