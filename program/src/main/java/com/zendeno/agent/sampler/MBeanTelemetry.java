/*
 * Samples one numeric value from a JMX MBean. The first element of attributePath names an
 * attribute read from the MBean server that hosts objectName, and AttributeResolver resolves each
 * later element against the value found so far. The final value becomes a long scaled by 100, so
 * two decimal places survive as an integer. Every failure records a SampleStatus through setStatus
 * and returns Long.MIN_VALUE, and a successful conversion resets the status to NONE, so callers
 * check the status to tell a real value from the sentinel.
 */
package com.zendeno.agent.sampler;

import com.zendeno.agent.mbean.AttributeResolver;
import com.zendeno.agent.mbean.MBeanServerLocator;
import com.zendeno.agent.util.logging.LogCategory;
import com.zendeno.agent.util.logging.MessageUtil;

import java.math.BigDecimal;
import java.util.Arrays;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class MBeanTelemetry extends TelemetrySampler {
    private final ObjectName objectName;
    /**
     * Needs at least one element: with an empty array, attributePath[0] throws, and the outer
     * catch reports that as MBEAN_EXCEPTION.
     */
    private final String[] attributePath;

    public MBeanTelemetry(String name, String group, ObjectName objectName, String[] attributePath) {
        super(name, group);
        this.objectName = objectName;
        this.attributePath = attributePath;
    }

    public long fetchValue() {
        try {
            MBeanServer mBeanServer = MBeanServerLocator.findServer(objectName);
            // A null server means nothing hosts objectName, and hasServers then separates "no
            // servers at all" from "servers exist but lack this MBean".
            if (mBeanServer == null) {
                SampleStatus status = SampleStatus.MBEAN_NO_SERVERS;
                if (MBeanServerLocator.hasServers()) {
                    status = SampleStatus.MBEAN_NOT_FOUND;
                }
                setStatus(status, null);
                MessageUtil.debugOut(LogCategory.MBEAN, 5, objectName + " not found");
                return Long.MIN_VALUE;
            }
            Object attribute;
            int index;
            try {
                attribute = mBeanServer.getAttribute(objectName, attributePath[0]);
                index = 1;
            } catch (AttributeNotFoundException e) {
                setStatus(SampleStatus.MBEAN_ATTRIBUTE_NOT_FOUND, null);
                MessageUtil.debugOut(LogCategory.MBEAN, 1, objectName + ": " + e);
                return Long.MIN_VALUE;
            }
            // Stops early on a null intermediate value, which toScaledLong then reports as
            // MBEAN_NO_NUMERIC_VALUE.
            while (attribute != null && index < attributePath.length) {
                try {
                    attribute = AttributeResolver.resolve(attribute, attributePath[index]);
                    index++;
                } catch (AttributeResolver.ResolveException e) {
                    setStatus(SampleStatus.MBEAN_ATTRIBUTE_NOT_FOUND, null);
                    MessageUtil.debugOut(LogCategory.MBEAN, 2, this + ": " + e.getMessage());
                    return Long.MIN_VALUE;
                }
            }
            return toScaledLong(attribute);
        } catch (Throwable t) {
            setStatus(SampleStatus.MBEAN_EXCEPTION, t);
            MessageUtil.debugOut(LogCategory.MBEAN, 1, objectName + ": " + t);
            return Long.MIN_VALUE;
        }
    }

    /**
     * Scales by 100 and truncates toward zero. A Double 1.239 gives 123.9, then 123; a BigDecimal
     * 2.345 gives 234.5, then 234; an Integer 5 gives 500. Other Number types go through longValue
     * first, so any fraction they carry is dropped before scaling.
     */
    protected long toScaledLong(Object value) {
        long result;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (number instanceof Double || number instanceof Float) {
                result = (long) (number.doubleValue() * 100);
            } else if (number instanceof BigDecimal) {
                BigDecimal bigDecimal = (BigDecimal) number;
                bigDecimal = bigDecimal.movePointRight(2);
                result = bigDecimal.longValue();
            } else {
                result = number.longValue() * 100;
            }
            setStatus(SampleStatus.NONE, null);
        } else {
            result = Long.MIN_VALUE;
            setStatus(SampleStatus.MBEAN_NO_NUMERIC_VALUE, null);
            MessageUtil.debugOut(LogCategory.MBEAN, 1, "no number value for " + this + ": " +
                (value == null ? "<null>" : value.getClass()));
        }
        return result;
    }

    @Override
    public String toString() {
        return "MBeanTelemetry{" +
            ", objectName=" + objectName +
            ", attributePath=" + Arrays.toString(attributePath) +
            '}';
    }
}
