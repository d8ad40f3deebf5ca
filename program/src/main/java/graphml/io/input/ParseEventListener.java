package graphml.io.input;

/**
 * A parse listener told when a node or an edge element starts (before the node or edge is made)
 * and when a node or an edge has been read.
 */
public abstract class ParseEventListener extends z {

    public void onElementStart(ParseEvent event) throws DeserializationException {}

    public void onNodeEnd(ParseEvent event) throws DeserializationException {}

    public void onEdgeEnd(ParseEvent event) throws DeserializationException {}

    public final void g(w event) throws DeserializationException { onElementStart((ParseEvent) event); }

    public final void i(w event) throws DeserializationException { onElementStart((ParseEvent) event); }

    public final void h(w event) throws DeserializationException { onNodeEnd((ParseEvent) event); }

    public final void j(w event) throws DeserializationException { onEdgeEnd((ParseEvent) event); }
}
