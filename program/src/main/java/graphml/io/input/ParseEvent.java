package graphml.io.input;

import org.w3c.dom.Element;

/** A parse event: the context of the parse and the element the event is about. */
public class ParseEvent implements ParseEventInfo {
    private final DeserializationContext context;
    private final Element element;

    /**
     * A new event is made for each element, but all events of one parse share the context.
     */
    public ParseEvent(DeserializationContext context, Element element) {
        this.context = context;
        this.element = element;
    }

    public DeserializationContext getContext() { return context; }

    public Element getElement() { return element; }
}
