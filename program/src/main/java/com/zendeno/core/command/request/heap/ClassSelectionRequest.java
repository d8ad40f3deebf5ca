package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Asks the agent for the classes whose name matches a pattern; the answer selects their instances in a data set.
 */
public class ClassSelectionRequest extends DataSetRequest {
    private String classPattern;

    public ClassSelectionRequest(int dataSetIndex, String classPattern) {
        super(dataSetIndex);
        this.classPattern = classPattern;
    }

    public String getClassPattern() {
        return classPattern;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The pattern is the only field after the data set index. It is sent as it is and matched
        // on the agent's side.
        classPattern = input.readUTF();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeUTF(classPattern);
    }
}
