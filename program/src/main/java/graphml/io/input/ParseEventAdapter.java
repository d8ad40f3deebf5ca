package graphml.io.input;

/** A parse listener that ignores every event it does not override. */
public abstract class ParseEventAdapter implements ParseEventHandler {
    /**
     * Fires just before onGraphMLParsing with the root element. The parsed pair fires in reverse
     * order after all children, but before the key handlers finish.
     */
    public void onDocumentParsing(ParseEventInfo event) throws DeserializationException {}

    public void onDocumentParsed(ParseEventInfo event) throws DeserializationException {}

    public void onGraphMLParsing(ParseEventInfo event) throws DeserializationException {}

    public void onGraphMLParsed(ParseEventInfo event) throws DeserializationException {}

    public void onGraphParsing(ParseEventInfo event) throws DeserializationException {}

    public void onGraphParsed(ParseEventInfo event) throws DeserializationException {}

    /**
     * The creation properties are fresh here and, for a node of a nested graph, already hold
     * PARENT_NODE; the node is not made yet.
     */
    public void onNodeParsing(ParseEventInfo event) throws DeserializationException {}

    public void onNodeParsed(ParseEventInfo event) throws DeserializationException {}

    /**
     * SOURCE_PORT and TARGET_PORT are not yet set when this fires.
     */
    public void onEdgeParsing(ParseEventInfo event) throws DeserializationException {}

    public void onEdgeParsed(ParseEventInfo event) throws DeserializationException {}

    /**
     * The port is already the current object and is already in NODE_PORTS.
     */
    public void onPortParsing(ParseEventInfo event) throws DeserializationException {}

    public void onPortParsed(ParseEventInfo event) throws DeserializationException {}

    public void onDataParsing(ParseEventInfo event) throws DeserializationException {}

    public void onDataParsed(ParseEventInfo event) throws DeserializationException {}

    public void onKeyParsing(ParseEventInfo event) throws DeserializationException {}

    public void onKeyParsed(ParseEventInfo event) throws DeserializationException {}
}
