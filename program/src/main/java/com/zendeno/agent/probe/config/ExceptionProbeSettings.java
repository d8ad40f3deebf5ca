package com.zendeno.agent.probe.config;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The settings of the exception probe: whether exceptions that the filters leave out are recorded as well.
 * The values are read from the attributes of the same names in the probe's configuration element.
 */
public class ExceptionProbeSettings extends ProbeConfiguration {
    private boolean recordFilteredExceptions;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        // A missing attribute reads as false, so filtered exceptions are left unrecorded unless
        // the element asks for them.
        recordFilteredExceptions = xmlElement.getBooleanAttribute("recordFilteredExceptions", false);
    }

    /**
     * Writes the values as the attributes that loadXml reads.
     */
    @Override
    public void writeToProbe(Object node) {
        // Written as "true" or "false", which getBooleanAttribute in loadXml reads back as the
        // same value.
        setAttribute(node, "recordFilteredExceptions", String.valueOf(recordFilteredExceptions));
    }

    public boolean isRecordFilteredExceptions() {
        return recordFilteredExceptions;
    }

    public void setRecordFilteredExceptions(boolean recordFilteredExceptions) {
        this.recordFilteredExceptions = recordFilteredExceptions;
    }
}
