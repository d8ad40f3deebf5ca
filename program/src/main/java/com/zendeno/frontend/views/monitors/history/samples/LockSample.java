package com.zendeno.frontend.views.monitors.history.samples;

import com.zendeno.core.monitor.MonitorEvent;

/**
 * What a thread did at a time of the locking history: the monitor contention it was in, with the
 * stacks of the waiting and the owning thread (method ids, the top of the stack first).
 */
public class LockSample {

    private final MonitorEvent event;
    private final long[] waitingStack;
    private final long[] owningStack;

    /**
     * The arrays are kept as given and handed out by the getters, so the holder and the callers
     * share them.
     */
    public LockSample(MonitorEvent event, long[] waitingStack, long[] owningStack) {
        this.event = event;
        this.waitingStack = waitingStack;
        this.owningStack = owningStack;
    }

    public MonitorEvent getEvent() {
        return event;
    }

    public long[] getWaitingStack() {
        return waitingStack;
    }

    public long[] getOwningStack() {
        return owningStack;
    }
}
