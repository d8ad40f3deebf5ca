package com.zendeno.frontend.views.mbeans.browser;

import com.zendeno.core.session.mbean.MBeanAttributesData;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * What an MBean browser knows of the session's MBeans: their object names, and the attributes of
 * the MBean it asked for last.
 */
public class MBeanBrowserModel {
    /**
     * The set is empty until the first answer, and never null.
     */
    private Set<String> objectNames = Collections.emptySet();
    private String requestedObjectName;
    private MBeanAttributesData attributes;

    public Set<String> getObjectNames() {
        return objectNames;
    }

    public void setObjectNames(Set<?> names) {
        // Names are kept as strings, sorted and without duplicates, whatever element type the
        // answer holds.
        Set<String> sorted = new TreeSet<String>();
        for (Object name : names) {
            sorted.add(String.valueOf(name));
        }
        objectNames = sorted;
    }

    /** The MBean whose attributes were asked for last, null for none. */
    public String getRequestedObjectName() {
        return requestedObjectName;
    }

    public void setRequestedObjectName(String objectName) {
        requestedObjectName = objectName;
        // A new request clears the attributes, so getAttributes stays null until this MBean's
        // answer comes.
        attributes = null;
    }

    /** The attributes of the requested MBean, null until they came. */
    public MBeanAttributesData getAttributes() {
        return attributes;
    }

    public void setAttributes(MBeanAttributesData attributes) {
        this.attributes = attributes;
    }
}
