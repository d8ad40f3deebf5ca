package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;

import java.io.File;
import java.io.IOException;

/**
 * The agent's answer to a heap dump: whether it was written and the file that holds it, which the
 * GUI then analyzes.
 */
public class StatusMessage extends ProfilingData {

    public enum Status {
        OK,
        FAILED
    }

    /**
     * Stays FAILED until read sets it.
     */
    private Status status = Status.FAILED;
    private File heapDumpFile;

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The byte is the enum ordinal, so the constant order is part of the wire format. A value
        // outside 0 and 1 throws ArrayIndexOutOfBoundsException.
        status = Status.values()[input.readByte()];
        String path = SerializationUtil.readString(input);
        // A null path leaves heapDumpFile null.
        heapDumpFile = path == null ? null : new File(path);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // Must mirror the field order in read.
        output.writeByte(status.ordinal());
        SerializationUtil.writeString(output, heapDumpFile == null ? null : heapDumpFile.getPath());
    }

    public Status getStatus() {
        return status;
    }

    public File getHeapDumpFile() {
        return heapDumpFile;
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
