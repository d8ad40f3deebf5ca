package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.heap.AllocationRequest;
import com.zendeno.core.protocol.heap.GroupingOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the allocation hot spots of the objects of a heap walker set (the analysis puts in their
 * ids, see {@link AllocationRequest}): without the hot spots under the percentage, whether the
 * classes are covered more fully, and the ids of the hot spots kept expanded. After the set come
 * the percentage, the flag and the count and ids of the expanded hot spots.
 */
public class HeapAllocationHotspotsRequest extends AllocationRequest {
    private int percentage;
    private boolean enhanceClassCoverage;
    private List<Long> fixedNodes = new ArrayList<Long>();
    private GroupingOptions filter;

    public HeapAllocationHotspotsRequest(int dataSetIndex, int percentage, boolean enhanceClassCoverage, List<Long> fixedNodes) {
        super(dataSetIndex);
        this.percentage = percentage;
        this.enhanceClassCoverage = enhanceClassCoverage;
        // A null list sends no expanded hot spots. The ids are added to this request's own list.
        if (fixedNodes != null) {
            this.fixedNodes.addAll(fixedNodes);
        }
    }

    /**
     * Used for reading.
     */
    public HeapAllocationHotspotsRequest() {
        super(0);
    }

    /**
     * The heap walker's grouping of the set; returns this.
     */
    public HeapAllocationHotspotsRequest withFilter(GroupingOptions filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // On the wire: the parent's set, then the percentage, the flag, the count and the ids as
        // longs, in the order read expects. For example, two expanded ids give an int 2 followed
        // by two longs.
        super.write(output, version);
        output.writeInt(percentage);
        output.writeBoolean(enhanceClassCoverage);
        output.writeInt(fixedNodes.size());
        for (Long id : fixedNodes) {
            output.writeLong(id);
        }
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        percentage = input.readInt();
        enhanceClassCoverage = input.readBoolean();
        // A fresh list, so reading never adds to ids left over from before.
        fixedNodes = new ArrayList<Long>();
        for (int i = input.readInt(); i > 0; i--) {
            fixedNodes.add(input.readLong());
        }
    }
}
