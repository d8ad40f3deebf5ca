package graphlib.base;

import app.base.UndoEdit;

/** A graph that tells listeners of its changes. */
public interface ListenableGraph {

    /** Gets each change of a graph it listens to. */
    interface Listener {
        /**
         * Called for each change; the event's type tells what kind of change it was.
         */
        void onGraphEvent(UndoEdit event);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
