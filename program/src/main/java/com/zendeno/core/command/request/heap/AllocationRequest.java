package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.util.collections.IntIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the agent where the objects of a data set were allocated; the objects are sent by their
 * dump ids.
 */
public class AllocationRequest extends DataSetRequest {
    private List<Long> objectIds = new ArrayList<Long>();

    public AllocationRequest(int dataSetIndex) {
        super(dataSetIndex);
    }

    /**
     * Replaces the ids with the dump ids that the analyzer's map index gives for each analysis id
     * of the data set, in the data set's iteration order.
     */
    public void setDataSet(DataSet dataSet, AbstractHeapAnalyzer analyzer) {
        objectIds = new ArrayList<Long>();
        for (IntIterator i = dataSet.ids(); i.hasNext(); ) {
            objectIds.add(analyzer.getMapIndex().get(i.next()));
        }
    }

    public List<Long> getObjectIds() {
        return objectIds;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The ids follow the data set index, as write sends them.
        objectIds = readIds(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        writeIds(output, objectIds);
    }
}
