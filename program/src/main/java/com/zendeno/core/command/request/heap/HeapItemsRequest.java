package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.SortOrder;

import java.io.IOException;

/**
 * Asks for a page of the objects of a data set in an order.
 */
public class HeapItemsRequest extends DataSetRequest {
    private int offset;
    private int count;
    private SortOrder sortOrder;

    /**
     * Offset and count select a page of the data set's objects in sortOrder.
     */
    public HeapItemsRequest(int dataSetIndex, int offset, int count, SortOrder sortOrder) {
        super(dataSetIndex);
        this.offset = offset;
        this.count = count;
        this.sortOrder = sortOrder;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        offset = input.readInt();
        count = input.readInt();
        // The sort order travels as its ordinal in one unsigned byte, so reordering SortOrder
        // changes what is decoded.
        sortOrder = SortOrder.values()[input.readUnsignedByte()];
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // The order is offset, count, then sort order, all after the data set index. Read must
        // keep this order.
        output.writeInt(offset);
        output.writeInt(count);
        output.writeByte(sortOrder.ordinal());
    }
}
