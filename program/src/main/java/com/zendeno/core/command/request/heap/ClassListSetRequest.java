package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a data set of the instances of the classes with the given names.
 */
public class ClassListSetRequest extends DataSetRequest {
    private List<String> classes;

    public ClassListSetRequest(int dataSetIndex, List<String> classes) {
        super(dataSetIndex);
        this.classes = classes;
    }

    public List<String> getClasses() {
        return classes;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        classes = new ArrayList<String>();
        // A count of zero or less reads as an empty list.
        for (int i = input.readInt(); i > 0; i--) {
            classes.add(input.readUTF());
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // The count goes first, so the reader knows how many names follow.
        output.writeInt(classes.size());
        for (String name : classes) {
            output.writeUTF(name);
        }
    }
}
