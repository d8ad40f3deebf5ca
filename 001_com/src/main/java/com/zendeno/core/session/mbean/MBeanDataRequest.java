package com.zendeno.core.session.mbean;

import javax.management.ObjectName;

/**
 * Asks the profiled VM for the attributes and operations of one MBean; the answer is an
 * {@link MBeanAttributesData}.
 */
public class MBeanDataRequest {
    private final ObjectName objectName;
    private final boolean attributes;
    private final boolean operations;

    public MBeanDataRequest(ObjectName objectName, boolean attributes, boolean operations) {
        this.objectName = objectName;
        this.attributes = attributes;
        this.operations = operations;
    }
}
