package com.zendeno.agent.mbean.comm;

import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.protocol.ProtocolInput;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Sets an attribute of an MBean to a new value.
 */
public class MBeanAttributeRequest extends MBeanRequest {
    private MBeanAttributeInfo attributeInfo;
    private Object value;

    public MBeanAttributeRequest(String objectName, MBeanAttributeInfo attributeInfo, Object value) {
        super(objectName);
        this.attributeInfo = attributeInfo;
        this.value = value;
    }

    /**
     * Used for reading.
     */
    public MBeanAttributeRequest() {
    }

    public MBeanAttributeInfo getAttributeInfo() {
        return attributeInfo;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The attribute as MBeanServer.setAttribute takes it.
     */
    public Attribute toAttribute() {
        // setAttribute identifies the attribute by name only, so the info contributes just its
        // name.
        return new Attribute(attributeInfo.getName(), value);
    }

    @Override
    protected void writeData(DataOutput output) throws IOException {
        // The object name, then the info, then the value; readData must read them in this order.
        super.writeData(output);
        SerializationUtil.writeObject(output, attributeInfo);
        SerializationUtil.writeObject(output, value);
    }

    @Override
    public void readData(ProtocolInput input, int version) throws IOException {
        super.readData(input, version);
        attributeInfo = (MBeanAttributeInfo) SerializationUtil.readObject(input);
        value = SerializationUtil.readObject(input);
    }
}
