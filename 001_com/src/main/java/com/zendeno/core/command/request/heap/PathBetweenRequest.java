package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Asks for a shortest path of references from one object to another.
 */
public class PathBetweenRequest extends SingleIdRequest {
    private long targetId;

    public PathBetweenRequest(long sourceId, long targetId) {
        super(sourceId);
        this.targetId = targetId;
    }

    public long getTargetId() {
        return targetId;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        targetId = input.readLong();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeLong(targetId);
    }
}
