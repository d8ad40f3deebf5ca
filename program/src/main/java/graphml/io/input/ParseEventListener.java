package graphml.io.input;

/**
 * A parse listener told when a node or an edge element starts (before the node or edge is made)
 * and when a node or an edge has been read.
 */
public abstract class ParseEventListener extends ParseEventAdapter {

    /**
     * Called for both node and edge starts; the event has to tell them apart.
     */
    public void onElementStart(ParseEvent event) throws DeserializationException {}

    public void onNodeEnd(ParseEvent event) throws DeserializationException {}

    public void onEdgeEnd(ParseEvent event) throws DeserializationException {}

    /**
     * Final, so subclasses only see the three hooks; the cast fails on an event that is not a
     * ParseEvent.
     */
    public final void onNodeParsing(ParseEventInfo event) throws DeserializationException { onElementStart((ParseEvent) event); }

    public final void onEdgeParsing(ParseEventInfo event) throws DeserializationException { onElementStart((ParseEvent) event); }

    public final void onNodeParsed(ParseEventInfo event) throws DeserializationException { onNodeEnd((ParseEvent) event); }

    public final void onEdgeParsed(ParseEventInfo event) throws DeserializationException { onEdgeEnd((ParseEvent) event); }
}
