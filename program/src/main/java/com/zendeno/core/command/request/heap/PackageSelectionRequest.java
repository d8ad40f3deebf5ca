package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Asks the agent for the classes of a package; the answer selects their instances in a data set.
 */
public class PackageSelectionRequest extends DataSetRequest {
    private String packageName;

    public PackageSelectionRequest(int dataSetIndex, String packageName) {
        super(dataSetIndex);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The package name is the only field after the data set index, in read and write alike.
        packageName = input.readUTF();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeUTF(packageName);
    }
}
