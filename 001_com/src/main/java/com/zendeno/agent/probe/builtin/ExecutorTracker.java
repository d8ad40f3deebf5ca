package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for Web Services calls, which it also tracks across JVMs.
 */
public class ExecutorTracker extends WebServiceTracker {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("Web Services").payload(true).events(true);
    }
}
