package graphml.io.output;

import app.base.Digraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one write: the graph, the writer, the properties and lookups of the writer setup
 * (a child context adds its own), the path of graph elements being written (the innermost is the
 * object whose data is written), and serialize, which asks the serializers to write an object.
 */
public class ElementWriterContext implements WriteContext {
    final GraphMLDocumentWriter setup;
    private final Digraph graph;
    private final GraphMLWriter writer;
    private final ElementWriterContext parent;
    private final Map<Object, Object> lookups = new HashMap<>();
    /**
     * Shared by reference with every child context, so adds and removes are seen by all of them.
     */
    final List<Object> path;

    ElementWriterContext(GraphMLDocumentWriter setup, Digraph graph, GraphMLWriter writer) {
        this.setup = setup;
        this.graph = graph;
        this.writer = writer;
        this.parent = null;
        this.path = new ArrayList<>();
    }

    protected ElementWriterContext(ElementWriterContext parent) {
        this.setup = parent.setup;
        this.graph = parent.graph;
        this.writer = parent.writer;
        this.parent = parent;
        this.path = parent.path;
    }

    public XmlOutput getOutput() { return writer; }

    public GraphMLWriter getWriter() { return writer; }

    public Digraph getGraph() { return graph; }

    /** The graph, node or edge whose element is being written. */
    public Object getObject() { return path.get(path.size() - 1); }

    /** The graph elements being written, outermost first. */
    public List getPath() { return Collections.unmodifiableList(path); }

    void put(Object key, Object value) {
        lookups.put(key, value);
    }

    public Object lookup(Object key) {
        // containsKey rather than a null check, so a key stored with null hides the parent's
        // value.
        if (lookups.containsKey(key)) {
            return lookups.get(key);
        }
        // The root context falls back to the setup's properties, which is where addLookup puts its
        // values.
        return parent != null ? parent.lookup(key) : setup.properties.get(key);
    }

    public Object get(Object key) { return lookup(key); }

    /** The first serializer that handles the object writes it; one that none takes fails the write. */
    public void serialize(Object item) throws SerializationException {
        SerializationContext context = new SerializationContext(this, this, item);
        // Iterates a copy, so a serializer may add serializers during the loop; those are asked
        // only from the next call on.
        for (Serializer serializer : new ArrayList<>(setup.serializers)) {
            serializer.trySerialize(context);
            if (context.isHandled()) {
                return;
            }
        }
        // Reached when no serializer handled the item, null included.
        throw new SerializationException("No serializer for " + (item == null ? "null" : item.getClass().getName()));
    }

    public void writeObject(Object item) throws SerializationException {
        serialize(item);
    }
}
