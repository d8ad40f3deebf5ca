package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.ReferenceKind;

import java.io.IOException;

/**
 * Creates a data set of the objects of a data set that hold a reference to an object, by the key
 * that the reference shows once collection internals are resolved to their collections.
 */
public class SortedSetRequest extends DataSetRequest {
    private long objectId;
    private ReferenceKey key;

    public SortedSetRequest(int dataSetIndex, long objectId, ReferenceKey key) {
        super(dataSetIndex);
        this.objectId = objectId;
        this.key = key;
    }

    public long getObjectId() {
        return objectId;
    }

    public ReferenceKey getKey() {
        return key;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        objectId = input.readLong();
        // Java evaluates arguments left to right, so the kind, class id, object id and index are
        // read in the order write sends them. An ordinal outside ReferenceKind throws
        // ArrayIndexOutOfBoundsException.
        key = new ReferenceKey().set(ReferenceKind.values()[input.readUnsignedByte()], input.readLong(),
            input.readLong(), input.readInt());
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeLong(objectId);
        // The kind goes as its ordinal in one byte, so reordering ReferenceKind changes what both
        // sides mean by a value.
        output.writeByte(key.getType().ordinal());
        output.writeLong(key.getClassId());
        output.writeLong(key.getObjectId());
        output.writeInt(key.getIndex());
    }
}
