package com.zendeno.agent.mbean.comm;

import com.zendeno.agent.protocol.ProtocolInput;
import com.zendeno.agent.protocol.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A request of the GUI that acts on one MBean. The object name goes as a UTF string; the MBean
 * infos and values, which are serializable, go as length-prefixed serialized objects.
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
        objectName = input.readUTF();
    }

    protected static void writeObject(DataOutput output, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream objectOutput = new ObjectOutputStream(bytes);
        objectOutput.writeObject(value);
        objectOutput.close();
        output.writeInt(bytes.size());
        output.write(bytes.toByteArray());
    }

    protected static Object readObject(DataInput input) throws IOException {
        byte[] bytes = new byte[input.readInt()];
        input.readFully(bytes);
        ObjectInputStream objectInput = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return objectInput.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            objectInput.close();
        }
    }
}
