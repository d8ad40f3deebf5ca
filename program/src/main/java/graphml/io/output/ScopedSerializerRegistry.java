package graphml.io.output;

import graphml.io.AttributeScope;

import java.util.ArrayList;
import java.util.List;

/** The key writers of a write with their scopes, in order of registration. */
public class ScopedSerializerRegistry implements KeyWriterRegistry {
    private final ElementWriterContext context;
    /**
     * Parallel lists: scopes.get(i) belongs to writers.get(i), and addWriter keeps both the same
     * length.
     */
    final List<ObjectWriterHandler> writers = new ArrayList<>();
    final List<AttributeScope> scopes = new ArrayList<>();

    ScopedSerializerRegistry(ElementWriterContext context) {
        this.context = context;
    }

    public ElementWriterContext getContext() { return context; }

    /** Without a scope, a key writer of DataWriter keeps its own. */
    public void addWriter(ObjectWriterHandler writer, AttributeScope scope) {
        writers.add(writer);
        // A given scope wins over the DataWriter's own; a null scope with any other writer stays
        // null.
        scopes.add(scope == null && writer instanceof DataWriter ? ((DataWriter) writer).scope : scope);
    }

    /**
     * Same as addWriter, under the name ScopedSerializers calls.
     */
    public void register(ObjectWriterHandler writer, AttributeScope scope) { addWriter(writer, scope); }
}
