package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.api.query.spec.SelectionMode;
import com.zendeno.core.api.query.spec.SelectionQuery;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.model.Refinement;
import com.zendeno.frontend.references.ReferenceDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates a data set by a reference query: the objects that hold or are held by references with
 * the selected keys.
 */
public class QuerySetRequest extends DataSetRequest {
    private SelectionQuery query;

    public QuerySetRequest(int dataSetIndex, SelectionQuery query) {
        super(dataSetIndex);
        this.query = query;
    }

    public SelectionQuery getQuery() {
        return query;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The query carries its own data set id and target id, sent after the request's index.
        int dataSetId = input.readInt();
        int targetDataSetId = input.readInt();
        ReferenceDirection direction = ReferenceDirection.values()[input.readUnsignedByte()];
        SelectionMode mode = SelectionMode.values()[input.readUnsignedByte()];
        // A LinkedHashSet keeps the keys in the order they were written.
        Set<ReferenceKey> keys = new LinkedHashSet<ReferenceKey>();
        for (int i = input.readInt(); i > 0; i--) {
            // Each key uses the same layout as in CumulativeSetRequest: kind byte, class id,
            // object id, index. Arguments are evaluated left to right, so the two longs keep their
            // order.
            keys.add(new ReferenceKey().set(ReferenceKind.values()[input.readUnsignedByte()], input.readLong(),
                input.readLong(), input.readInt()));
        }
        List<Refinement> refinements = new ArrayList<Refinement>();
        for (int i = input.readInt(); i > 0; i--) {
            refinements.add(new Refinement());
        }
        query = new SelectionQuery(dataSetId, targetDataSetId, direction, mode, keys, refinements);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(query.getDataSetId());
        output.writeInt(query.getTargetDataSetId());
        // Direction and mode go as one-byte ordinals, so reordering ReferenceDirection or
        // SelectionMode changes what is decoded.
        output.writeByte(query.getDirection().ordinal());
        output.writeByte(query.getMode().ordinal());
        output.writeInt(query.getKeys().size());
        for (ReferenceKey key : query.getKeys()) {
            output.writeByte(key.getType().ordinal());
            output.writeLong(key.getClassId());
            output.writeLong(key.getObjectId());
            output.writeInt(key.getIndex());
        }
        output.writeInt(query.getRefinements().size());
    }
}
