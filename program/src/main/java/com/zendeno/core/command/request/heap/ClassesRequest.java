package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Asks for the class statistics of a data set, with retained sizes or without.
 */
public class ClassesRequest extends DataSetRequest {
    private boolean retained;

    public ClassesRequest(int dataSetIndex, boolean retained) {
        super(dataSetIndex);
        this.retained = retained;
    }

    public boolean isRetained() {
        return retained;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // One boolean follows the data set index. True asks for the statistics with retained
        // sizes.
        retained = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeBoolean(retained);
    }
}
