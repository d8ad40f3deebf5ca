package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Asks the agent to save an HPROF heap dump to a file of the profiled JVM's machine, replacing an
 * existing file only if told so.
 */
public class HprofDumpRequest implements CommandArguments {
    private String path;
    private boolean overwrite;

    public HprofDumpRequest() {
    }

    public HprofDumpRequest(String path, boolean overwrite) {
        this.path = path;
        this.overwrite = overwrite;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The path is on the profiled JVM's machine, not the GUI's. It uses SerializationUtil's
        // string form and is followed by the overwrite flag.
        SerializationUtil.writeString(output, path);
        output.writeBoolean(overwrite);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        path = SerializationUtil.readString(input);
        overwrite = input.readBoolean();
    }
}
