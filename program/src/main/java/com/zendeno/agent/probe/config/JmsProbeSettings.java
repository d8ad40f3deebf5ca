package com.zendeno.agent.probe.config;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The settings of the JMS probe: whether synchronous and asynchronous message receipts are recorded.
 * The values are read from the attributes of the same names in the probe's configuration element.
 */
public class JmsProbeSettings extends ProbeConfiguration {
    private boolean recordSync;
    private boolean recordAsync;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        // Each flag defaults to false on its own, so an element that names only one of them
        // records only that kind of receipt.
        recordSync = xmlElement.getBooleanAttribute("recordSync", false);
        recordAsync = xmlElement.getBooleanAttribute("recordAsync", false);
    }

    /**
     * Writes the values as the attributes that loadXml reads.
     */
    @Override
    public void writeToProbe(Object node) {
        // Both attributes are always written, so a reload gives the same two flags, including
        // false ones.
        setAttribute(node, "recordSync", String.valueOf(recordSync));
        setAttribute(node, "recordAsync", String.valueOf(recordAsync));
    }

    public boolean isRecordSync() {
        return recordSync;
    }

    public void setRecordSync(boolean recordSync) {
        this.recordSync = recordSync;
    }

    public boolean isRecordAsync() {
        return recordAsync;
    }

    public void setRecordAsync(boolean recordAsync) {
        this.recordAsync = recordAsync;
    }
}
