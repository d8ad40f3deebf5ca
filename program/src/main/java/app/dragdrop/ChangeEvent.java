package app.dragdrop;

import app.base.Digraph;

import java.util.EventObject;

/**
 * A changed property of a graph view or of one of its parts (a realizer, a label, a bend): the
 * view, the changed object, the property's name and its old and new values.
 */
public class ChangeEvent extends EventObject {
    private final Object subject;
    private final String property;
    private final Object oldValue;
    private final Object newValue;

    public ChangeEvent(GraphView graph, Object subject, String property, Object oldValue, Object newValue) {
        // The view is the event source, and getGraph() casts it back.
        super(graph);
        this.subject = subject;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public GraphView getGraph() { return (GraphView) getSource(); }

    /** The object whose property changed. */
    public Object getSubject() { return subject; }

    public String getPropertyName() { return property; }

    public Object getOldValue() { return oldValue; }

    public Object getNewValue() { return newValue; }

    public String toString() { return property + ": " + oldValue + " -> " + newValue; }

    /** Tells the view that holds a part about a change of that part; nothing happens outside a view. */
    static void fire(Digraph graph, Object subject, String property, Object oldValue, Object newValue) {
        // Only a GraphView has listeners. For any other graph, or for null, the change goes
        // unreported.
        if (graph instanceof GraphView) ((GraphView) graph).fireChange(subject, property, oldValue, newValue);
    }
}
