/*
 * Adds a long sequence number after the common time stamp and event id, read and written in that
 * order, and reports itself as neither transient nor persistent.
 */
package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

public class TimestampedData extends ProfilingData {

    /**
     * Stays 0 until read fills it, since there is no setter.
     */
    private long sequence;

    public long getSequence() {
        return sequence;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        sequence = input.readLong();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeLong(sequence);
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
