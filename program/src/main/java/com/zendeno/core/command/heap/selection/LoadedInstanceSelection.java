package com.zendeno.core.command.heap.selection;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.heap.DataSetRequest;

import java.io.IOException;

/**
 * Creates a data set of the objects of a data set whose classes a class loader loaded.
 */
public class LoadedInstanceSelection extends DataSetRequest {
    private long classLoaderId;

    /**
     * classLoaderId must not be null, because it is unboxed into the long field.
     */
    public LoadedInstanceSelection(int dataSetIndex, Long classLoaderId) {
        super(dataSetIndex);
        this.classLoaderId = classLoaderId;
    }

    public long getClassLoaderId() {
        return classLoaderId;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Read after the data set index, in the order write sends it.
        classLoaderId = input.readLong();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeLong(classLoaderId);
    }
}
