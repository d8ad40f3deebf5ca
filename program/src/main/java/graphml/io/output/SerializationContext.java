package graphml.io.output;

/** A request to a serializer to write an object in a write context. */
public class SerializationContext implements SerializationRequest {
    private final ElementWriterContext context;
    private final Object item;
    /**
     * Starts false; only setHandled changes it.
     */
    private boolean handled;

    /** The source is whoever asks; the request does not keep it. */
    public SerializationContext(Object source, ElementWriterContext context, Object item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Throws NullPointerException when the request was built with a null context.
     */
    public GraphMLWriter getWriter() { return context.getWriter(); }

    /**
     * getObject and getItem return the same item; the three context getters return the same
     * context.
     */
    public Object getObject() { return item; }

    public Object getItem() { return item; }

    public ElementWriterContext getContext() { return context; }

    public ElementWriterContext getWriterContext() { return context; }

    public ElementWriterContext getElementContext() { return context; }

    public void setHandled(boolean handled) { this.handled = handled; }

    public boolean isHandled() { return handled; }
}
