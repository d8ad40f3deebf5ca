package com.zendeno.agent.probe.config;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The settings of the JDBC probe: whether the parameters of prepared statements are resolved into the recorded statements.
 * The values are read from the attributes of the same names in the probe's configuration element.
 */
public class JdbcProbeSettings extends ProbeConfiguration {
    private boolean resolvePreparedParameters;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        // A missing attribute reads as false, so prepared statements keep their placeholders
        // unless this is set.
        resolvePreparedParameters = xmlElement.getBooleanAttribute("resolvePreparedParameters", false);
    }

    /**
     * Writes the values as the attributes that loadXml reads.
     */
    @Override
    public void writeToProbe(Object node) {
        // The attribute name must match the one in loadXml, or the value is lost on the round
        // trip.
        setAttribute(node, "resolvePreparedParameters", String.valueOf(resolvePreparedParameters));
    }

    public boolean isResolvePreparedParameters() {
        return resolvePreparedParameters;
    }

    public void setResolvePreparedParameters(boolean resolvePreparedParameters) {
        this.resolvePreparedParameters = resolvePreparedParameters;
    }
}
