package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * A heap dump command about one object, by its id in the analysis.
 */
public class SingleIdRequest implements CommandArguments {
    private long id;

    public SingleIdRequest(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        // The id comes first for every subclass shown here, because each calls super.read and
        // super.write before handling its own fields.
        id = input.readLong();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeLong(id);
    }
}
