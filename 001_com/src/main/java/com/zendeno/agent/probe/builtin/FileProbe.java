package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for Files.
 */
public class FileProbe extends BaseProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("Files").payload(true).events(true);
    }
}
