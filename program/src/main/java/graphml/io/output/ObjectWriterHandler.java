package graphml.io.output;

import java.util.Collection;

/**
 * Writes the data of one key: the attributes of the key element ({@link KeyDescriptor}s), its
 * content, and for each graph element of the key's scope (the context's object) a data element
 * when shouldWrite says so.
 */
public interface ObjectWriterHandler {

    /**
     * Raw collection; per the interface comment its elements are KeyDescriptors.
     */
    Collection getKeyDescriptors();

    /**
     * Writes no key content unless overridden.
     */
    default void writeKeyContent(ElementWriterContext context) throws SerializationException {}

    /**
     * False skips the data element for the graph element in the context's object.
     */
    boolean shouldWrite(ElementWriterContext context) throws SerializationException;

    void writeObject(ElementWriterContext context) throws SerializationException;

    default void afterWrite(ElementWriterContext context) throws SerializationException {}

    /** What the handler writes: graph data, or the shared resources, which are written whether shouldWrite says so or not. */
    default ObjectType getObjectType() { return ObjectType.GRAPH; }
}
