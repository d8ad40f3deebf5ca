package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.ClassStats;

import java.io.IOException;
import java.util.List;

/**
 * Creates a data set of what the objects of a data set reach, optionally only from the objects
 * with the classes of the given statistics entries.
 */
public class ParentSetRequest extends DataSetRequest {
    private List<ClassStats> classStats;

    /**
     * classStats must not be null when written, since writeStats takes its size. It travels in the
     * same layout as in ClassFilterRequest.
     */
    public ParentSetRequest(int dataSetIndex, List<ClassStats> classStats) {
        super(dataSetIndex);
        this.classStats = classStats;
    }

    public List<ClassStats> getClassStats() {
        return classStats;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        classStats = readStats(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        writeStats(output, classStats);
    }
}
