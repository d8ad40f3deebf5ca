package app.dragdrop;

import javax.swing.JComponent;

/** A view in which a graph view is edited. */
public interface Editor {

    /**
     * The graph view being edited; it may change, see getGraphSource.
     */
    GraphView getGraph();

    /** The component that fires the property change "Graph2D" when the editor gets another graph; may be null. */
    JComponent getGraphSource();
}
