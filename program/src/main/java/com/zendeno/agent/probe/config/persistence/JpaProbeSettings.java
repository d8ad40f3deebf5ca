package com.zendeno.agent.probe.config.persistence;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The settings of the JPA probe: which JPA providers are instrumented.
 * The values are read from the attributes of the same names in the probe's configuration element.
 */
public class JpaProbeSettings extends ProbeConfiguration {
    private boolean hibernate3;
    private boolean hibernate4;
    private boolean eclipseLink;
    private boolean openJpa;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        // Every provider defaults to false, so an element without these attributes instruments
        // none of them.
        hibernate3 = xmlElement.getBooleanAttribute("hibernate3", false);
        hibernate4 = xmlElement.getBooleanAttribute("hibernate4", false);
        eclipseLink = xmlElement.getBooleanAttribute("eclipseLink", false);
        openJpa = xmlElement.getBooleanAttribute("openJpa", false);
    }

    /**
     * Writes the values as the attributes that loadXml reads.
     */
    @Override
    public void writeToProbe(Object node) {
        // All four attributes are always written, false ones included, so a reload restores
        // exactly this selection.
        setAttribute(node, "hibernate3", String.valueOf(hibernate3));
        setAttribute(node, "hibernate4", String.valueOf(hibernate4));
        setAttribute(node, "eclipseLink", String.valueOf(eclipseLink));
        setAttribute(node, "openJpa", String.valueOf(openJpa));
    }

    public boolean isHibernate3() {
        return hibernate3;
    }

    public void setHibernate3(boolean hibernate3) {
        this.hibernate3 = hibernate3;
    }

    public boolean isHibernate4() {
        return hibernate4;
    }

    public void setHibernate4(boolean hibernate4) {
        this.hibernate4 = hibernate4;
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
