package graphml.io.output;

/** A write event: the context of the write, whose object is the element the event is about. */
public class WriterEvent implements WriteEventInfo {
    private final ElementWriterContext context;

    public WriterEvent(ElementWriterContext context) {
        this.context = context;
    }

    /**
     * getContext().getObject() is the element the event is about.
     */
    public ElementWriterContext getContext() { return context; }
}
