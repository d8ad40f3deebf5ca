package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.ClassStats;

import java.io.IOException;
import java.util.List;

/**
 * Creates a data set of the objects of a data set that have the classes and kinds of the given
 * statistics entries.
 */
public class ClassFilterRequest extends DataSetRequest {
    private List<ClassStats> classStats;
    private boolean includeBuried;

    /**
     * @param includeBuried whether the objects of a partial dump that its root owns are included
     */
    public ClassFilterRequest(int dataSetIndex, List<ClassStats> classStats, boolean includeBuried) {
        super(dataSetIndex);
        this.classStats = classStats;
        this.includeBuried = includeBuried;
    }

    public List<ClassStats> getClassStats() {
        return classStats;
    }

    public boolean isIncludeBuried() {
        return includeBuried;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The statistics entries come before the flag. Read and write must keep this order after
        // the data set index.
        classStats = readStats(input);
        includeBuried = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        writeStats(output, classStats);
        output.writeBoolean(includeBuried);
    }
}
