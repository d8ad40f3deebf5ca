package com.zendeno.agent.probe.config;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The settings of the query probes: whether primitive data of the queries is kept.
 * The values are read from the attributes of the same names in the probe's configuration element.
 */
public class QueryProbeSettings extends ProbeConfiguration {
    private boolean keepPrimitiveData;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        // A missing attribute reads as false, so primitive data is not kept unless the element
        // sets it.
        keepPrimitiveData = xmlElement.getBooleanAttribute("keepPrimitiveData", false);
    }

    /**
     * Writes the values as the attributes that loadXml reads.
     */
    @Override
    public void writeToProbe(Object node) {
        // The attribute name must match the one loadXml reads, or the setting reverts to false on
        // reload.
        setAttribute(node, "keepPrimitiveData", String.valueOf(keepPrimitiveData));
    }

    public boolean isKeepPrimitiveData() {
        return keepPrimitiveData;
    }

    public void setKeepPrimitiveData(boolean keepPrimitiveData) {
        this.keepPrimitiveData = keepPrimitiveData;
    }
}
