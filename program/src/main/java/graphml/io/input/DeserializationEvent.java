package graphml.io.input;

import org.w3c.dom.Node;

/** Asks the deserialization handlers for the object an XML node stands for, of a type if given. */
public class DeserializationEvent implements DeserializationRequest, ReadRequest, app.io.graphml.core.ElementContext {
    private final DeserializationContext context;
    private final Node node;
    private final Class type;
    private Object result;
    /**
     * Kept apart from the result so that null counts as an answer too.
     */
    private boolean hasResult;

    /** The source is whoever asks; the event does not keep it. */
    public DeserializationEvent(Object source, DeserializationContext context, Node node, Class type) {
        this.context = context;
        this.node = node;
        this.type = type;
    }

    public DeserializationContext getContext() { return context; }

    public Node getNode() { return node; }

    public Node getXmlNode() { return node; }

    public Class getType() { return type; }

    /**
     * A later call replaces the result, but DeserializationContext stops asking after the first
     * handler that answers.
     */
    public void setResult(Object result) {
        this.result = result;
        hasResult = true;
    }

    public Object getResult() { return result; }

    public boolean hasResult() { return hasResult; }
}
