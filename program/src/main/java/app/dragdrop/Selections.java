package app.dragdrop;

import app.base.UndoEdit;
import graphlib.base.ListenableGraph;

/** The selection of graph views. */
public final class Selections {

    private Selections() {
    }

    /** True if nothing of the view is selected. */
    public static boolean isEmpty(GraphView graph) { return graph.isSelectionEmpty(); }

    /**
     * Hears of each change of a view that may change what is selected: a graph change (an element
     * created or removed) or a change of a part's selection state.
     */
    public abstract static class SelectionListener implements ListenableGraph.Listener, ChangeListener {

        public abstract void onSelectionChanged(GraphView graph);

        public void onGraphEvent(UndoEdit event) {
            // Any graph event of a graph view counts, even one that leaves the selection as it
            // was. Events of other graphs are ignored.
            if (event.getGraph() instanceof GraphView) onSelectionChanged((GraphView) event.getGraph());
        }

        public void onChange(ChangeEvent event) {
            // Only the "selected" property counts; this is the name ports fire when their state
            // changes.
            if ("selected".equals(event.getPropertyName())) onSelectionChanged(event.getGraph());
        }
    }
}
