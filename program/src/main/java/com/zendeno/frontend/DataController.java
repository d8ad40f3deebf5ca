package com.zendeno.frontend;

import com.zendeno.core.comm.data.DataUpdate;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.frontend.probe.telemetry.ProbeTelemetriesView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The window's delivery of the probe telemetries' samples ({@link DataUpdate}) to the probe
 * telemetry views that registered with it. An update is passed on while one of them shows the probe
 * telemetries ("probeTelemetries"); otherwise it is held back, in order, until a view is shown and
 * flushes it.
 */
public class DataController implements MessageListener {

    private static final String VIEW_NAME = "probeTelemetries";

    /**
     * Copy-on-write, so views can register or leave while another thread delivers to them, without
     * locking.
     */
    private final List<ProbeTelemetriesView> listeners = new CopyOnWriteArrayList<>();

    /**
     * Guarded by this. Views are called only outside the lock.
     */
    private final List<DataUpdate> pending = new ArrayList<>();

    public DataController(SessionController sessionController) {
        sessionController.addMessageListener(DataUpdate.class, this);
    }

    public void addDataListener(ProbeTelemetriesView listener) {
        listeners.add(listener);
    }

    public void removeDataListener(ProbeTelemetriesView listener) {
        listeners.remove(listener);
    }

    public synchronized boolean hasPendingData() {
        return !pending.isEmpty();
    }

    /** Passes the held-back updates on to the views, oldest first. */
    public void flushPendingData() {
        List<DataUpdate> updates;
        synchronized (this) {
            // Copied and cleared under the lock, then delivered without it. Updates that arrive
            // meanwhile wait in pending for the next flush.
            updates = new ArrayList<>(pending);
            pending.clear();
        }
        for (DataUpdate update : updates) {
            deliver(update);
        }
    }

    @Override
    public void onMessage(ProfilerMessage message) {
        // Registered only for DataUpdate, so the message's data has that type.
        DataUpdate update = (DataUpdate) message.getData();
        boolean shown = false;
        for (ProbeTelemetriesView listener : listeners) {
            // One view that shows the probe telemetries is enough for all views to get the update.
            shown |= listener.isActiveView(VIEW_NAME);
        }
        if (shown) {
            // The held-back updates go first, so views get the samples in the order they arrived.
            flushPendingData();
            deliver(update);
        } else {
            synchronized (this) {
                pending.add(update);
            }
        }
    }

    private void deliver(DataUpdate update) {
        for (ProbeTelemetriesView listener : listeners) {
            listener.applyDataUpdate(update);
        }
    }
}
