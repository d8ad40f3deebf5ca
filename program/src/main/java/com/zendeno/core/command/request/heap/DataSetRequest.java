package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A heap dump command about one data set of the analysis.
 */
public class DataSetRequest implements CommandArguments {
    /**
     * Every subclass writes this first through super.write, so readers take it before their own
     * fields.
     */
    private int dataSetIndex;

    public DataSetRequest(int dataSetIndex) {
        this.dataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        dataSetIndex = input.readInt();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeInt(dataSetIndex);
    }

    /**
     * Sends the count, then each id as a long. The ids must not be null, because they are unboxed.
     */
    static void writeIds(AgentOutput output, List<Long> ids) throws IOException {
        output.writeInt(ids.size());
        for (Long id : ids) {
            output.writeLong(id);
        }
    }

    static List<Long> readIds(AgentInput input) throws IOException {
        List<Long> ids = new ArrayList<Long>();
        // A count of zero or less gives an empty list.
        for (int i = input.readInt(); i > 0; i--) {
            ids.add(input.readLong());
        }
        return ids;
    }

    /**
     * Writes the classes and kinds of each statistics entry, what selects objects by class.
     */
    static void writeStats(AgentOutput output, List<ClassStats> stats) throws IOException {
        // For each entry this writes its class ids as writeIds does, then the count of kinds, then
        // each kind as a one-byte ordinal. Example: ids 7 and 9 with one kind give int 2, longs 7
        // and 9, int 1, then one byte.
        output.writeInt(stats.size());
        for (ClassStats entry : stats) {
            writeIds(output, entry.getClassIds());
            output.writeInt(entry.getItemTypes().size());
            for (ArrayType type : entry.getItemTypes()) {
                output.writeByte(type.ordinal());
            }
        }
    }

    static List<ClassStats> readStats(AgentInput input) throws IOException {
        List<ClassStats> stats = new ArrayList<ClassStats>();
        for (int i = input.readInt(); i > 0; i--) {
            List<Long> ids = readIds(input);
            List<ArrayType> types = new ArrayList<ArrayType>();
            for (int t = input.readInt(); t > 0; t--) {
                types.add(ArrayType.values()[input.readUnsignedByte()]);
            }
            // The constructor needs one kind and one class id. With empty lists it gets
            // INSTANCE_OF_CLASS and 0.
            ClassStats entry = new ClassStats(types.isEmpty() ? ArrayType.INSTANCE_OF_CLASS : types.get(0),
                ids.isEmpty() ? 0L : ids.get(0));
            // Replaces the constructor's class id with exactly the ids read, so an entry read with
            // no ids keeps none.
            entry.getClassIds().clear();
            entry.getClassIds().addAll(ids);
            entry.getItemTypes().addAll(types);
            stats.add(entry);
        }
        return stats;
    }
}
