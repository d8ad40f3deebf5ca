package com.zendeno.core.command.request.heap.custom;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.session.heap.query.QueryRequest;

import java.io.IOException;

/**
 * Creates a data set that one of the analysis' helpers computes, such as the contents of a
 * collection.
 */
public class CustomSetRequest extends DataSetRequest {
    private QueryRequest query;

    public CustomSetRequest(int dataSetIndex, QueryRequest query) {
        super(dataSetIndex);
        this.query = query;
    }

    public QueryRequest getQuery() {
        return query;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Arguments are evaluated left to right, so the root id and the incoming and outgoing
        // flags are read in the order write sends them. Swapping the two boolean writes would swap
        // the flags without any error.
        query = new QueryRequest(input.readInt(), input.readBoolean(), input.readBoolean());
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(query.getRootId());
        output.writeBoolean(query.isIncludeIncoming());
        output.writeBoolean(query.isIncludeOutgoing());
    }
}
