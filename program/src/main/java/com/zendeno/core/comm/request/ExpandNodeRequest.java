package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.types.FramePath;

import java.io.IOException;
import java.util.List;

/**
 * Asks the agent to expand a call tree node, given by its path, to the given depth, leaving out the
 * nodes below the threshold.
 */
public class ExpandNodeRequest extends FramePath {
    private int threshold;
    private int depth;

    public ExpandNodeRequest() {
    }

    public ExpandNodeRequest(List<InvocationNode> frames, int threshold, int depth) {
        super(frames);
        this.threshold = threshold;
        this.depth = depth;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The frame path comes first, written by FramePath. Threshold and depth follow, and read()
        // takes them in the same order.
        super.write(output, version);
        output.writeInt(threshold);
        output.writeInt(depth);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        threshold = input.readInt();
        depth = input.readInt();
    }
}
