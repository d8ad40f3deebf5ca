package graphml.io.input;

/**
 * The events of a parse, in document order: the start (Parsing) and end (Parsed) of the document,
 * the graphml element, a graph, a node, an edge, a port, a data element and a key.
 * onDocumentParsed comes after all the data has been read; the key handlers that wait for it take their
 * defaults then.
 */
public interface ParseEventHandler {
    /**
     * Handlers may throw DeserializationException from any event; the start of the document is the
     * first event reported.
     */
    void onDocumentParsing(ParseEventInfo event) throws DeserializationException;

    /**
     * Called last, after all data is read, so key handlers waiting for it take their defaults
     * here.
     */
    void onDocumentParsed(ParseEventInfo event) throws DeserializationException;

    void onGraphMLParsing(ParseEventInfo event) throws DeserializationException;

    void onGraphMLParsed(ParseEventInfo event) throws DeserializationException;

    void onGraphParsing(ParseEventInfo event) throws DeserializationException;

    void onGraphParsed(ParseEventInfo event) throws DeserializationException;

    void onNodeParsing(ParseEventInfo event) throws DeserializationException;

    void onNodeParsed(ParseEventInfo event) throws DeserializationException;

    void onEdgeParsing(ParseEventInfo event) throws DeserializationException;

    void onEdgeParsed(ParseEventInfo event) throws DeserializationException;

    void onPortParsing(ParseEventInfo event) throws DeserializationException;

    void onPortParsed(ParseEventInfo event) throws DeserializationException;

    void onDataParsing(ParseEventInfo event) throws DeserializationException;

    void onDataParsed(ParseEventInfo event) throws DeserializationException;

    /**
     * Key events come in the order the key elements appear in the document.
     */
    void onKeyParsing(ParseEventInfo event) throws DeserializationException;

    void onKeyParsed(ParseEventInfo event) throws DeserializationException;
}
