package com.zendeno.core.protocol.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;

/**
 * The agent's answer to a probe's call tree request: after the response header, whether the agent
 * consolidated the payloads (merged those beyond its limit), then the call tree with the payloads
 * and call sites of its nodes.
 */
public class CallTreeResult extends ProfilingData {

    private boolean consolidated;
    /**
     * Starts as an empty tree, so getTreeData never returns null before read.
     */
    private NodeBase treeData = new NodeBase();

    public boolean isConsolidated() {
        return consolidated;
    }

    public NodeBase getTreeData() {
        return treeData;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        consolidated = input.readBoolean();
        // A fresh node for each read, so the new tree is not merged into an earlier one.
        treeData = new NodeBase();
        // The stream must be an AgentDataReader here, and an AgentDataWriter in write, or the cast
        // throws ClassCastException.
        treeData.readFrom((AgentDataReader) input, null);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeBoolean(consolidated);
        treeData.writeTree((AgentDataWriter) output);
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
