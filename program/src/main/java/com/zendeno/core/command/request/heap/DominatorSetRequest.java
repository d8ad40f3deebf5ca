package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates a data set of the given objects and everything they dominate, and of the small objects
 * that the given dominators hold with everything those dominate.
 */
public class DominatorSetRequest extends DataSetRequest {
    private List<Long> objectIds;
    private List<Long> dominatorIds;

    /**
     * Both collections are copied, so later changes by the caller do not alter the request.
     */
    public DominatorSetRequest(int dataSetIndex, Collection<Long> objectIds, Collection<Long> dominatorIds) {
        super(dataSetIndex);
        this.objectIds = new ArrayList<Long>(objectIds);
        this.dominatorIds = new ArrayList<Long>(dominatorIds);
    }

    public List<Long> getObjectIds() {
        return objectIds;
    }

    public List<Long> getDominatorIds() {
        return dominatorIds;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        objectIds = readIds(input);
        dominatorIds = readIds(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // Object ids go before dominator ids, and read takes them in the same order.
        writeIds(output, objectIds);
        writeIds(output, dominatorIds);
    }
}
