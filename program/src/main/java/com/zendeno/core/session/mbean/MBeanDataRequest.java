package com.zendeno.core.session.mbean;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Asks the profiled VM for the attributes and operations of one MBean; the answer is an
 * {@link MBeanAttributesData}. Sent with {@code MBEAN_DATA}: the object name as a UTF string, then
 * whether the attributes and whether the operations are asked for.
 */
public class MBeanDataRequest implements CommandArguments {
    private String objectName;
    private boolean attributes;
    private boolean operations;

    /**
     * The two flags choose whether the answer holds the attribute values and whether it holds the
     * operations.
     */
    public MBeanDataRequest(String objectName, boolean attributes, boolean operations) {
        this.objectName = objectName;
        this.attributes = attributes;
        this.operations = operations;
    }

    /**
     * Used for reading.
     */
    public MBeanDataRequest() {
    }

    /**
     * The order here is the order on the wire: the name, then the attributes flag, then the
     * operations flag.
     */
    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeUTF(objectName);
        output.writeBoolean(attributes);
        output.writeBoolean(operations);
    }

    /**
     * Mirrors write; the version is not used, so every version has the same layout.
     */
    @Override
    public void read(AgentInput input, int version) throws IOException {
        objectName = input.readUTF();
        attributes = input.readBoolean();
        operations = input.readBoolean();
    }
}
