package app.dragdrop;

import java.util.EventObject;

/** An update of a graph view, with the input mode (or other object) that caused it. */
public class UpdateEvent extends EventObject {
    private final Object mode;

    public UpdateEvent(GraphView graph, Object mode) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(graph);
        this.mode = mode;
    }

    /**
     * The source is always the view given to the constructor, so the cast holds.
     */
    public GraphView getGraph() { return (GraphView) getSource(); }

    public Object getMode() { return mode; }
}
