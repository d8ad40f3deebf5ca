package graphml.io.input;

import app.base.Digraph;
import graphml.io.Listeners;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one parse: the graph, the parser's properties and lookups (a child context adds
 * its own), the graph elements being read (the innermost is the object that data belongs to),
 * and deserialize, which asks the deserialization handlers for the object that an XML node
 * stands for.
 */
public class DeserializationContext implements ParseContext {
    final GraphMLParser parser;
    private final Digraph graph;
    private final DeserializationContext parent;
    private final Map<Object, Object> lookups = new HashMap<>();
    /**
     * One list is shared by a context and all its child contexts, so a push in one is seen by all.
     */
    final List<Object> path;

    DeserializationContext(GraphMLParser parser, Digraph graph) {
        this.parser = parser;
        this.graph = graph;
        this.parent = null;
        this.path = new ArrayList<>();
    }

    /**
     * Shares the parser, graph and path with the parent; only the lookups are its own.
     */
    protected DeserializationContext(DeserializationContext parent) {
        this.parser = parent.parser;
        this.graph = parent.graph;
        this.parent = parent;
        this.path = parent.path;
    }

    public Listeners<ParseEventHandler> getListeners() { return parser.listeners; }

    public Digraph getGraph() { return graph; }

    void put(Object key, Object value) {
        lookups.put(key, value);
    }

    public Object lookup(Object key) {
        // This is containsKey, not a null check, so a key put here with null hides the parent's
        // and the parser's value.
        if (lookups.containsKey(key)) {
            return lookups.get(key);
        }
        return parent != null ? parent.lookup(key) : parser.properties.get(key);
    }

    public Object get(Object key) { return lookup(key); }

    /** The graph, node or edge whose element is being read. */
    public Object getObject() { return path.isEmpty() ? null : path.get(path.size() - 1); }

    public Object getOwner() { return getObject(); }

    public Object getCurrent() { return getObject(); }

    public Object getTarget() { return getObject(); }

    /** The element that holds the current one: the graph of a node, for instance. */
    public Object getContainer() { return path.size() < 2 ? null : path.get(path.size() - 2); }

    public Object deserialize(Node node) throws DeserializationException {
        return deserialize(this, node, null);
    }

    /** The first handler that sets a result wins; a node that no handler takes fails the parse. */
    public Object deserialize(DeserializationContext context, Node node, Class type) throws DeserializationException {
        // The handlers see the given context, which need not be this one.
        DeserializationEvent event = new DeserializationEvent(this, context, node, type);
        // A copy, so a handler added while a request is being asked takes part only from the next
        // request on.
        for (Deserializer handler : new ArrayList<>(parser.handlers)) {
            handler.tryDeserialize(event);
            // hasResult, not a non-null result, ends the search: a handler may answer with null.
            if (event.hasResult()) {
                return event.getResult();
            }
        }
        throw new DeserializationException("No deserializer for <" + node.getNodeName() + ">"
                + (type == null ? "" : " as " + type.getName()));
    }

    public Object read(Node node) throws DeserializationException { return deserialize(node); }

    public Object read(DeserializationContext context, Node node, Class type) throws DeserializationException {
        return deserialize(context, node, type);
    }
}
