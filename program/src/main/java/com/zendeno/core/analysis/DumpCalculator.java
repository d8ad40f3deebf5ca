package com.zendeno.core.analysis;

import com.zendeno.core.api.progress.ProgressType;

import java.util.concurrent.Callable;

/**
 * Runs the work of an analysis in phases. Whoever needs what a phase computes waits until the
 * work has gone past that phase, or has ended or failed. The work blocks the opening of the
 * analysis in its first phase; in a concurrent analysis the later phases, the dominator tree and
 * the storing of the analysis, run while the analysis is used.
 */
public class DumpCalculator implements Runnable {
    private final AbstractHeapAnalyzer analyzer;
    private final boolean concurrent;
    private final Callable<?> task;
    /**
     * Only moves forward. The phase, done and error are all guarded by this object's monitor.
     */
    private Phase phase = Phase.BLOCKING;
    private boolean done;
    private Throwable error;

    public DumpCalculator(AbstractHeapAnalyzer analyzer, boolean concurrent, Callable<?> task) {
        this.analyzer = analyzer;
        this.concurrent = concurrent;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // Any Throwable is kept for getError, so a failure ends the waits instead of leaving
            // them blocked.
            task.call();
        } catch (Throwable t) {
            synchronized (this) {
                error = t;
            }
        } finally {
            // done is set whether the task ended or failed, and all waiters are woken.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    /**
     * Waits until the work has gone past the phase, has ended or has failed.
     */
    public synchronized void awaitPhase(Phase awaited) {
        // In an analysis that is not concurrent, every wait lasts until the work is done. In a
        // concurrent one it lasts until a later phase is entered: awaiting BLOCKING returns once
        // DOMINATOR_TREE begins.
        while (!done && (!concurrent || phase.ordinal() <= awaited.ordinal())) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early, so the caller may return
                // before the phase has passed.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Enters a later phase; a phase that was passed is not entered again.
     */
    public synchronized void setPhase(Phase newPhase) {
        if (newPhase.ordinal() > phase.ordinal()) {
            phase = newPhase;
        }
        // Waiters are woken even when the phase does not change.
        notifyAll();
    }

    /**
     * Ends the blocking phase of work that has nothing to do after it.
     */
    public void finishBlocking() {
        // Entering DOMINATOR_TREE releases whoever awaits BLOCKING.
        setPhase(Phase.DOMINATOR_TREE);
    }

    public synchronized Phase getPhase() {
        return phase;
    }

    public synchronized Throwable getError() {
        return error;
    }

    public void setProgress(ProgressType type, int value) {
        analyzer.reportProgress(type, value);
    }

    public enum Phase {
        /**
         * The declaration order is the order of the phases; awaitPhase and setPhase compare
         * ordinals.
         */
        BLOCKING("analyzing the heap dump"),
        DOMINATOR_TREE("calculating retained sizes"),
        STORING("storing the analysis");

        private final String displayName;

        Phase(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
