package com.zendeno.agent.mbean.comm;

import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.protocol.ProtocolInput;
import com.zendeno.agent.protocol.ProtocolMessage;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A request of the GUI that acts on one MBean. The object name goes as a UTF string; the MBean
 * infos and values go as {@link SerializationUtil#writeObject} writes them.
 */
public abstract class MBeanRequest extends ProtocolMessage {
    private String objectName;

    protected MBeanRequest(String objectName) {
        this.objectName = objectName;
    }

    protected MBeanRequest() {
    }

    public String getObjectName() {
        return objectName;
    }

    @Override
    protected void writeData(DataOutput output) throws IOException {
        output.writeUTF(objectName);
    }

    @Override
    public void readData(ProtocolInput input, int version) throws IOException {
        // Subclasses read their own fields after this, in the order their writeData wrote them.
        objectName = input.readUTF();
    }
}
