package graphml.io;

import graphml.io.input.DeserializationContext;
import graphml.io.output.ElementWriterContext;

/**
 * Maps the class names written to a document and read back from it; mapForRead undoes
 * mapForWrite. Looked up in the write and parse contexts under its class.
 */
public interface ClassNameMapper {

    String mapForWrite(String name, ElementWriterContext context);

    String mapForRead(String name, DeserializationContext context);

    /**
     * The overload is chosen by the context's compile-time type: a write context maps for writing,
     * and a parse context maps for reading.
     */
    default String mapClassName(String name, ElementWriterContext context) { return mapForWrite(name, context); }

    default String mapClassName(String name, DeserializationContext context) { return mapForRead(name, context); }
}
