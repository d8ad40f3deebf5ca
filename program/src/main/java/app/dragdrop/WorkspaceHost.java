package app.dragdrop;

/** Something that shows a graph in a canvas. */
public interface WorkspaceHost {

    /**
     * The canvas that shows the graph.
     */
    GraphCanvas getView();
}
