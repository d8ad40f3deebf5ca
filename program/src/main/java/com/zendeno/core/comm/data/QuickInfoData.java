package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.protocol.snapshot.InvocationDetails;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;

/**
 * The agent's answer to a quick info request about a call tree node ({@code QUICK_INFO_*}): the
 * node's statistics as its statistics panel shows them, for the node itself, its sub-tree and all
 * its invocations, each total, self, count and self count.
 */
public class QuickInfoData extends ProfilingData {
    /**
     * Three groups (node, sub-tree, all invocations) of four figures each (total, self, count,
     * self count), so 12 longs travel.
     */
    private long[][] figures = new long[3][4];

    public QuickInfoData() {
    }

    public QuickInfoData(long[][] figures) {
        this.figures = figures;
    }

    public InvocationDetails getDetails() {
        return new InvocationDetails(figures);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Fills the held arrays in place, so their shape sets how many longs are read, and an
        // array given to the constructor is overwritten.
        for (long[] group : figures) {
            for (int i = 0; i < group.length; i++) {
                group[i] = input.readLong();
            }
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        for (long[] group : figures) {
            for (long figure : group) {
                output.writeLong(figure);
            }
        }
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
