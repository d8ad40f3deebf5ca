package com.zendeno.agent.probe.config.persistence;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The settings of the JPA probe: which providers besides the standard ones are instrumented.
 * The values are read from the attributes of the same names in the probe's configuration element.
 */
public class JpaProbeSettings extends ProbeConfiguration {
    private boolean eclipseLink;
    private boolean openJpa;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        eclipseLink = xmlElement.getBooleanAttribute("eclipseLink", false);
        openJpa = xmlElement.getBooleanAttribute("openJpa", false);
    }

    public boolean isEclipseLink() {
        return eclipseLink;
    }

    public void setEclipseLink(boolean eclipseLink) {
        this.eclipseLink = eclipseLink;
    }

    public boolean isOpenJpa() {
        return openJpa;
    }

    public void setOpenJpa(boolean openJpa) {
        this.openJpa = openJpa;
    }
}
