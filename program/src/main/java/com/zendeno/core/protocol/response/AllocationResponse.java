package com.zendeno.core.protocol.response;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.tree.TreeUtils;

import java.io.IOException;

/**
 * The agent's answer to an allocation update: the allocation call tree after the response header,
 * nodes keyed by method and line with the allocated size and count.
 */
public class AllocationResponse extends ProfilingData {

    private InvocationFilter filter = new InvocationFilter();

    public InvocationFilter getFilter() {
        return filter;
    }

    /**
     * The root of the allocation call tree, as the live allocation view shows it.
     */
    public InvocationFilter getRoot() {
        // The same tree as getFilter.
        return filter;
    }

    /**
     * The tree's allocated size and count, summed over its nodes.
     */
    public TreeUtils.TreeTotals getTotals() {
        // Worked out anew on each call, over the tree as it is then.
        return TreeUtils.sumTotals(filter);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // A fresh tree for each read, so nodes of an earlier read are dropped.
        filter = new InvocationFilter();
        // The input must be an AgentDataReader, or the cast throws.
        filter.readFrom((AgentDataReader) input, null);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // Likewise, the output must be an AgentDataWriter.
        filter.writeTree((AgentDataWriter) output);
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
