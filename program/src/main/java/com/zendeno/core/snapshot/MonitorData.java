package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.core.monitor.StackSource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Monitor contentions that the agent sends: whether monitor data was recorded, the stacks that the
 * events refer to, and the events.
 */
public abstract class MonitorData extends ProfilingData {

    private boolean recorded;
    private final StackSource stackSource = new StackSource();
    protected final ArrayList<MonitorEvent> events = new ArrayList<>();

    public boolean isRecorded() {
        return recorded;
    }

    public StackSource getStackSource() {
        return stackSource;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        recorded = input.readBoolean();
        // The stacks are read before the events, which refer to them.
        stackSource.read(input);
        // The count is read before the lock is taken; the list is only cleared and filled while
        // the lock is held.
        int count = input.readInt();
        // The list's own lock, also taken by write and by MonitorHistoryData.copyEvents, so they
        // never see a half-filled list.
        synchronized (events) {
            events.clear();
            for (int i = 0; i < count; i++) {
                MonitorEvent event = new MonitorEvent();
                event.read(input);
                events.add(event);
            }
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeBoolean(recorded);
        stackSource.write(output);
        // The size and the events are written under one lock, so the count matches the events that
        // follow.
        synchronized (events) {
            output.writeInt(events.size());
            for (MonitorEvent event : events) {
                event.write(output);
            }
        }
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
