package graphml.io.output;

import graphml.io.AttributeScope;

/** Collects the key writers of a write: a() the write context, a(writer, scope) adds one. */
public interface KeyWriterRegistry {

    WriteContext a();

    void a(ObjectWriterHandler writer, AttributeScope scope);
}
