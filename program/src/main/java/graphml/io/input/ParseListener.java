package graphml.io.input;

/** A parse listener told of every event alike. */
public abstract class ParseListener implements ParseEventHandler {

    /**
     * Receives every kind of event; the event itself has to tell which.
     */
    public abstract void onEvent(ParseEvent event) throws DeserializationException;

    /**
     * Each method casts to ParseEvent, so a ParseEventInfo of another class throws
     * ClassCastException. None is final, so a subclass may override one kind and route the rest
     * through onEvent.
     */
    public void onDocumentParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onDocumentParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onGraphMLParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onGraphMLParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onGraphParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onGraphParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onNodeParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onNodeParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onEdgeParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onEdgeParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onPortParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onPortParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onDataParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onDataParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onKeyParsing(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void onKeyParsed(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }
}
