package com.zendeno.core.session.mbean;

import com.zendeno.core.snapshot.ProfilingData;

import javax.management.MBeanInfo;
import java.util.Map;

/**
 * The attributes and operations of one MBean, the answer to an {@link MBeanDataRequest}; the
 * MBean view's detail view shows it: the MBean's info (null if the MBean is gone) and the values of
 * its readable attributes by attribute name.
 */
public class MBeanAttributesData extends ProfilingData {
    private final MBeanInfo mBeanInfo;
    private final Map<String, Object> attributeValues;

    public MBeanAttributesData(MBeanInfo mBeanInfo, Map<String, Object> attributeValues) {
        this.mBeanInfo = mBeanInfo;
        this.attributeValues = attributeValues;
    }

    public MBeanInfo getMBeanInfo() {
        return mBeanInfo;
    }

    public Map<String, Object> getAttributeValues() {
        return attributeValues;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
