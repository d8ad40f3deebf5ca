package com.zendeno.core.session.mbean;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The attributes and operations of one MBean, the answer to an {@link MBeanDataRequest}; the
 * MBean view's detail view shows it.
 */
public class MBeanAttributesData extends ProfilingData {
    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
