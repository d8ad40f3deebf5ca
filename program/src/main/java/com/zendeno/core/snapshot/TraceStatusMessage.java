package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * The status that the agent sends while a session runs: whether recording is on, and for the
 * recordings that the views follow, their state, how many items they hold against their limit,
 * and whether a heap dump was requested or recording stopped.
 */
public class TraceStatusMessage extends ProfilingData {

    /**
     * Whether a recording is running.
     */
    public enum State {
        /**
         * The ordinals are the wire values, STOPPED 0 and RECORDING 1. Reordering the constants or
         * inserting new ones changes the meaning of received bytes.
         */
        STOPPED,
        RECORDING;

        public boolean isActive() {
            return this == RECORDING;
        }
    }

    /**
     * These defaults hold until read is called.
     */
    private State status = State.STOPPED;
    private int traceKind;
    private State traceStatus = State.STOPPED;
    private boolean recordingStopped;
    private boolean heapDumpRequested;
    private boolean preAnalyzed;
    private int count;
    private int limit;

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The field order here must match write exactly. An ordinal byte outside 0 and 1 throws
        // ArrayIndexOutOfBoundsException.
        status = State.values()[input.readByte()];
        traceKind = input.readInt();
        traceStatus = State.values()[input.readByte()];
        recordingStopped = input.readBoolean();
        heapDumpRequested = input.readBoolean();
        preAnalyzed = input.readBoolean();
        count = input.readInt();
        // count and limit are the items held and the maximum allowed, as the agent sends them.
        limit = input.readInt();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeByte(status.ordinal());
        output.writeInt(traceKind);
        output.writeByte(traceStatus.ordinal());
        output.writeBoolean(recordingStopped);
        output.writeBoolean(heapDumpRequested);
        output.writeBoolean(preAnalyzed);
        output.writeInt(count);
        output.writeInt(limit);
    }

    public State getStatus() {
        return status;
    }

    public int getTraceKind() {
        return traceKind;
    }

    public State getTraceStatus() {
        return traceStatus;
    }

    public boolean isRecordingStopped() {
        return recordingStopped;
    }

    public boolean isHeapDumpRequested() {
        return heapDumpRequested;
    }

    public boolean isPreAnalyzed() {
        return preAnalyzed;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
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
