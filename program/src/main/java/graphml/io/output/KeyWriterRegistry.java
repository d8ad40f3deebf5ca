package graphml.io.output;

import graphml.io.AttributeScope;

/** Collects the key writers of a write: getContext() the write context, addWriter(writer, scope) adds one. */
public interface KeyWriterRegistry {

    WriteContext getContext();

    /**
     * The scope may be null; ScopedSerializerRegistry then falls back on a DataWriter's own scope.
     */
    void addWriter(ObjectWriterHandler writer, AttributeScope scope);
}
