package app.editor;

import app.base.Node2;
import app.dragdrop.GraphView;

/** The selection state of a part of a graph view changed: a node, an edge, a label … */
public class PressEvent {
    private final GraphView graph;
    private final Object subject;

    public PressEvent(GraphView graph, Object subject) {
        this.graph = graph;
        this.subject = subject;
    }

    public GraphView getGraphView() { return graph; }

    /** The part whose selection changed. */
    public Object getSubject() { return subject; }

    /**
     * False for edges, labels and every other kind of part.
     */
    public boolean isNodeEvent() { return subject instanceof Node2; }
}
