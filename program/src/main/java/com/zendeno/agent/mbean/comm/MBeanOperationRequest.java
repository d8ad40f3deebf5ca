package com.zendeno.agent.mbean.comm;

import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.protocol.ProtocolInput;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Invokes an operation of an MBean with the given parameter values.
 */
public class MBeanOperationRequest extends MBeanRequest {
    private MBeanOperationInfo operationInfo;
    private Object[] parameters;

    public MBeanOperationRequest(String objectName, MBeanOperationInfo operationInfo, Object[] parameters) {
        super(objectName);
        this.operationInfo = operationInfo;
        this.parameters = parameters;
    }

    /**
     * Used for reading.
     */
    public MBeanOperationRequest() {
    }

    public MBeanOperationInfo getOperationInfo() {
        return operationInfo;
    }

    public Object[] getParameters() {
        return parameters;
    }

    /**
     * The parameter types as MBeanServer.invoke takes them.
     */
    public String[] getSignature() {
        // Types from the operation info, so the signature matches the operation as the MBean
        // declared it.
        MBeanParameterInfo[] infos = operationInfo.getSignature();
        String[] signature = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            signature[i] = infos[i].getType();
        }
        return signature;
    }

    @Override
    protected void writeData(DataOutput output) throws IOException {
        super.writeData(output);
        SerializationUtil.writeObject(output, operationInfo);
        // The array goes as one object; writeObject turns non-JDK elements into their text, so
        // invoke then receives a String in their place.
        SerializationUtil.writeObject(output, parameters);
    }

    @Override
    public void readData(ProtocolInput input, int version) throws IOException {
        super.readData(input, version);
        operationInfo = (MBeanOperationInfo) SerializationUtil.readObject(input);
        // Read in the order that writeData wrote: object name, info, parameters.
        parameters = (Object[]) SerializationUtil.readObject(input);
    }
}
