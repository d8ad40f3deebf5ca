package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates a data set of objects given by id, with the small objects that the given dominators
 * hold.
 */
public class IdSetRequest extends DataSetRequest {
    private List<Long> ids;
    private IdType idType;
    private List<Long> dominatorIds;

    /**
     * Both collections are copied. The ids mean what idType says.
     */
    public IdSetRequest(int dataSetIndex, Collection<Long> ids, IdType idType, Collection<Long> dominatorIds) {
        super(dataSetIndex);
        this.ids = new ArrayList<Long>(ids);
        this.idType = idType;
        this.dominatorIds = new ArrayList<Long>(dominatorIds);
    }

    /**
     * Objects given by id, without dominators.
     */
    public IdSetRequest(int dataSetIndex, Collection<Long> ids, IdType idType) {
        // An empty dominator list still goes on the wire, as a count of 0.
        this(dataSetIndex, ids, idType, new ArrayList<Long>());
    }

    public List<Long> getIds() {
        return ids;
    }

    public IdType getIdType() {
        return idType;
    }

    public List<Long> getDominatorIds() {
        return dominatorIds;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        ids = readIds(input);
        // IdType travels as a one-byte ordinal between the two id lists, so reordering ITEM_ID,
        // TAG and CLASS_ID changes what is decoded.
        idType = IdType.values()[input.readUnsignedByte()];
        dominatorIds = readIds(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        writeIds(output, ids);
        output.writeByte(idType.ordinal());
        writeIds(output, dominatorIds);
    }

    /**
     * What the ids are: ids of the analysis, dump object ids (tags), or ids of classes whose class
     * objects are selected.
     */
    public enum IdType {
        ITEM_ID, TAG, CLASS_ID
    }
}
