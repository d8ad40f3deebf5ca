package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * The heap walker's request for a heap dump: whether a full garbage collection runs first, whether
 * the dump is analyzed in detail, whether primitive values and references are recorded, and
 * whether a new dump is taken rather than the last one shown again.
 */
public class HeapDumpRequest implements CommandArguments {
    private boolean fullGc;
    private boolean detailed;
    private boolean recordPrimitives;
    private boolean recordReferences;
    private boolean newHeapDump;

    public HeapDumpRequest() {
    }

    public HeapDumpRequest(boolean fullGc, boolean detailed, boolean recordPrimitives, boolean recordReferences,
                           boolean newHeapDump) {
        this.fullGc = fullGc;
        this.detailed = detailed;
        this.recordPrimitives = recordPrimitives;
        this.recordReferences = recordReferences;
        this.newHeapDump = newHeapDump;
    }

    public boolean isFullGc() {
        return fullGc;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public boolean isRecordPrimitives() {
        return recordPrimitives;
    }

    public boolean isRecordReferences() {
        return recordReferences;
    }

    public boolean isNewHeapDump() {
        return newHeapDump;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeBoolean(fullGc);
        output.writeBoolean(detailed);
        output.writeBoolean(recordPrimitives);
        output.writeBoolean(recordReferences);
        output.writeBoolean(newHeapDump);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        fullGc = input.readBoolean();
        detailed = input.readBoolean();
        recordPrimitives = input.readBoolean();
        recordReferences = input.readBoolean();
        newHeapDump = input.readBoolean();
    }
}
