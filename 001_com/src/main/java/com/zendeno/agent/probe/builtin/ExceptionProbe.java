package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for Exceptions.
 */
public class ExceptionProbe extends BaseProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("Exceptions").payload(false).events(true);
    }
}
