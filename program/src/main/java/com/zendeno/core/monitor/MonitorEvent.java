package com.zendeno.core.monitor;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * One contention of a monitor: a thread that waited for it or was blocked on it, from a start time
 * (ms of the session) for a duration (ms, -1 while it still waits), and the thread that owned the
 * monitor meanwhile. The stacks of both threads are ids in the {@link StackSource} of the data.
 */
public class MonitorEvent {

    /**
     * Only read sets these fields; before it, the numbers are zero and the class is null.
     */
    private long threadId;
    private long ownerThreadId;
    private long monitorId;
    private String monitorClass;
    private long startTime;
    private long duration;
    private boolean blocked;
    private int waitingStackId;
    private int owningStackId;

    public long getThreadId() {
        return threadId;
    }

    public long getOwnerThreadId() {
        return ownerThreadId;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public String getMonitorClass() {
        return monitorClass;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Whether the thread was blocked on entering the monitor (else it waited in it).
     */
    public boolean isBlocked() {
        return blocked;
    }

    /**
     * A stack id missing from the source gives an empty array, not null.
     */
    public long[] getWaitingStack(StackSource stackSource) {
        return stackSource.getStack(waitingStackId);
    }

    public long[] getOwningStack(StackSource stackSource) {
        return stackSource.getStack(owningStackId);
    }

    /**
     * Whether the contention has ended (it has a duration).
     */
    public boolean isFinished() {
        // -1 marks a contention still in progress; a duration of 0 counts as finished.
        return duration >= 0;
    }

    /**
     * The stream has no tags, so this order must match write field for field.
     */
    public void read(AgentInput input) throws IOException {
        threadId = input.readLong();
        ownerThreadId = input.readLong();
        monitorId = input.readLong();
        monitorClass = input.readUTF();
        startTime = input.readLong();
        duration = input.readLong();
        blocked = input.readBoolean();
        waitingStackId = input.readInt();
        owningStackId = input.readInt();
    }

    public void write(AgentOutput output) throws IOException {
        output.writeLong(threadId);
        output.writeLong(ownerThreadId);
        output.writeLong(monitorId);
        output.writeUTF(monitorClass);
        output.writeLong(startTime);
        output.writeLong(duration);
        output.writeBoolean(blocked);
        output.writeInt(waitingStackId);
        output.writeInt(owningStackId);
    }
}
