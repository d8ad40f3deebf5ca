package graphml.io.output;

/** A write listener told when the start tag of a node or an edge has been written. */
public abstract class WriteListener implements WriteEventHandler {

    /**
     * Called only for node and edge start tags; every other event does nothing here.
     */
    public abstract void onElementWritten(WriterEvent event) throws SerializationException;

    public void onDocumentWriting(WriteEventInfo event) throws SerializationException {}

    public void onDocumentWritten(WriteEventInfo event) throws SerializationException {}

    public void onGraphMLWriting(WriteEventInfo event) throws SerializationException {}

    public void onGraphMLWritten(WriteEventInfo event) throws SerializationException {}

    public void onGraphWriting(WriteEventInfo event) throws SerializationException {}

    public void onGraphWritten(WriteEventInfo event) throws SerializationException {}

    /**
     * The cast needs a WriterEvent; any other WriteEventInfo throws ClassCastException.
     */
    public void onNodeWriting(WriteEventInfo event) throws SerializationException { onElementWritten((WriterEvent) event); }

    /**
     * Written events are ignored, so each node or edge reaches onElementWritten once.
     */
    public void onNodeWritten(WriteEventInfo event) throws SerializationException {}

    /**
     * Same path as nodes, so one method serves both element kinds.
     */
    public void onEdgeWriting(WriteEventInfo event) throws SerializationException { onElementWritten((WriterEvent) event); }

    public void onEdgeWritten(WriteEventInfo event) throws SerializationException {}

    public void onPortWriting(WriteEventInfo event) throws SerializationException {}

    public void onPortWritten(WriteEventInfo event) throws SerializationException {}

    public void onDataWriting(WriteEventInfo event) throws SerializationException {}

    public void onDataWritten(WriteEventInfo event) throws SerializationException {}

    public void onKeyWriting(WriteEventInfo event) throws SerializationException {}

    public void onKeyWritten(WriteEventInfo event) throws SerializationException {}
}
