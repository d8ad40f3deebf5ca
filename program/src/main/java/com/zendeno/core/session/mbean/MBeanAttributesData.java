package com.zendeno.core.session.mbean;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.core.snapshot.ProfilingData;

import javax.management.MBeanInfo;
import java.io.IOException;
import java.util.Map;

/**
 * The attributes and operations of one MBean, the answer to an {@link MBeanDataRequest}; the
 * MBean view's detail view shows it: the MBean's info (null if the MBean is gone) and the values of
 * its readable attributes by attribute name. Read from the agent's answer to {@code MBEAN_DATA}:
 * both as {@link SerializationUtil#writeObject} writes them.
 */
public class MBeanAttributesData extends ProfilingData {
    private MBeanInfo mBeanInfo;
    private Map<String, Object> attributeValues;

    /**
     * Used for reading.
     */
    public MBeanAttributesData() {
    }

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

    /**
     * Must mirror write: the header through super, then the info, then the attribute map. A writer
     * that swaps the two breaks every reader.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        mBeanInfo = (MBeanInfo) SerializationUtil.readObject(input);
        // The entries of the map are not checked here; a key or value of another type only fails
        // where it is used.
        attributeValues = (Map<String, Object>) SerializationUtil.readObject(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        SerializationUtil.writeObject(output, mBeanInfo);
        SerializationUtil.writeObject(output, attributeValues);
    }

    /**
     * Transient and not persistent, like the other MBean answers.
     */
    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
