package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Switches the recording of monitor events on or off, with the thresholds (in microseconds) under
 * which blocking and waiting events are not recorded.
 */
public class MonitorRequest extends BooleanRequest {
    /**
     * In microseconds: blocking and waiting events under these thresholds are not recorded.
     */
    private int blockingThreshold;
    private int waitingThreshold;

    public MonitorRequest() {
    }

    public MonitorRequest(boolean enabled, int blockingThreshold, int waitingThreshold) {
        super(enabled);
        this.blockingThreshold = blockingThreshold;
        this.waitingThreshold = waitingThreshold;
    }

    public int getBlockingThreshold() {
        return blockingThreshold;
    }

    public int getWaitingThreshold() {
        return waitingThreshold;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The enabled flag goes first, as BooleanRequest writes it, then the blocking threshold
        // and the waiting threshold. read() keeps that order.
        super.write(output, version);
        output.writeInt(blockingThreshold);
        output.writeInt(waitingThreshold);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        blockingThreshold = input.readInt();
        waitingThreshold = input.readInt();
    }
}
