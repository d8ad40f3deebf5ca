package graphml.io.output;

/**
 * The events of a write, in document order: the start (Writing) and end (Written) of the document,
 * the graphml element, the graph, a node, an edge, a port, a data element and a key.
 * A start event comes when the element's start tag is written, so a listener may add attributes.
 */
public interface WriteEventHandler {
    /**
     * Events come in document order; each Writing event has its Written event after the element's
     * content.
     */
    void onDocumentWriting(WriteEventInfo event) throws SerializationException;

    void onDocumentWritten(WriteEventInfo event) throws SerializationException;

    void onGraphMLWriting(WriteEventInfo event) throws SerializationException;

    void onGraphMLWritten(WriteEventInfo event) throws SerializationException;

    void onGraphWriting(WriteEventInfo event) throws SerializationException;

    void onGraphWritten(WriteEventInfo event) throws SerializationException;

    /**
     * The node's start tag is written but still open, so a listener may add attributes here.
     */
    void onNodeWriting(WriteEventInfo event) throws SerializationException;

    void onNodeWritten(WriteEventInfo event) throws SerializationException;

    /**
     * Same as for nodes: attributes may still be added to the edge's start tag.
     */
    void onEdgeWriting(WriteEventInfo event) throws SerializationException;

    void onEdgeWritten(WriteEventInfo event) throws SerializationException;

    void onPortWriting(WriteEventInfo event) throws SerializationException;

    void onPortWritten(WriteEventInfo event) throws SerializationException;

    void onDataWriting(WriteEventInfo event) throws SerializationException;

    void onDataWritten(WriteEventInfo event) throws SerializationException;

    /**
     * Key events come for the key elements, described by the handlers' KeyDescriptors.
     */
    void onKeyWriting(WriteEventInfo event) throws SerializationException;

    void onKeyWritten(WriteEventInfo event) throws SerializationException;
}
