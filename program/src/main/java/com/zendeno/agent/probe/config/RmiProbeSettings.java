package com.zendeno.agent.probe.config;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The settings of the RMI probe: whether client and server calls are recorded, and how calls are split (0: not split).
 * The values are read from the attributes of the same names in the probe's configuration element.
 */
public class RmiProbeSettings extends ProbeConfiguration {
    private boolean recordClientCalls;
    private boolean recordServerCalls;
    private int callSplitting;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        recordClientCalls = xmlElement.getBooleanAttribute("recordClientCalls", false);
        recordServerCalls = xmlElement.getBooleanAttribute("recordServerCalls", false);
        // A missing attribute reads as 0, which means calls are not split.
        callSplitting = xmlElement.getIntAttribute("callSplitting", 0);
    }

    /**
     * Writes the values as the attributes that loadXml reads.
     */
    @Override
    public void writeToProbe(Object node) {
        setAttribute(node, "recordClientCalls", String.valueOf(recordClientCalls));
        setAttribute(node, "recordServerCalls", String.valueOf(recordServerCalls));
        // The int is written in decimal, which getIntAttribute in loadXml reads back as the same
        // value.
        setAttribute(node, "callSplitting", String.valueOf(callSplitting));
    }

    public boolean isRecordClientCalls() {
        return recordClientCalls;
    }

    public void setRecordClientCalls(boolean recordClientCalls) {
        this.recordClientCalls = recordClientCalls;
    }

    public boolean isRecordServerCalls() {
        return recordServerCalls;
    }

    public void setRecordServerCalls(boolean recordServerCalls) {
        this.recordServerCalls = recordServerCalls;
    }

    public int getCallSplitting() {
        return callSplitting;
    }

    /**
     * The value is stored without a range check; 0 turns splitting off.
     */
    public void setCallSplitting(int callSplitting) {
        this.callSplitting = callSplitting;
    }
}
