package com.zendeno.core.session.mbean;

/**
 * The attributes and operations of one MBean, the answer to an {@link MBeanDataRequest}; the
 * MBean view's detail view shows it.
 */
public class MBeanAttributesData {
}
