package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.ReferenceKind;

import java.io.IOException;

/**
 * Creates a data set of one group of the cumulated references of a data set: the referenced
 * objects of an outgoing group or the referring objects of an incoming group.
 */
public class CumulativeSetRequest extends DataSetRequest {
    private boolean outgoing;
    private ReferenceKey key;

    public CumulativeSetRequest(int dataSetIndex, boolean outgoing, ReferenceKey key) {
        super(dataSetIndex);
        this.outgoing = outgoing;
        this.key = key;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public ReferenceKey getKey() {
        return key;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        outgoing = input.readBoolean();
        // Java evaluates arguments left to right, so the class id is read before the object id,
        // just as write sends them.
        key = new ReferenceKey().set(ReferenceKind.values()[input.readUnsignedByte()], input.readLong(),
            input.readLong(), input.readInt());
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeBoolean(outgoing);
        // The reference kind goes as its ordinal in one byte, so reordering ReferenceKind changes
        // what a reader decodes.
        output.writeByte(key.getType().ordinal());
        output.writeLong(key.getClassId());
        output.writeLong(key.getObjectId());
        output.writeInt(key.getIndex());
    }
}
