package graphml.io.input;

import org.w3c.dom.Node;

/**
 * Reads data of any type: an element inside the data element is handed to the given
 * deserialization handler, or without one to the context's handlers; plain text is read as it is.
 */
public class ComplexParser extends DataParser {
    private final Deserializer handler;

    public ComplexParser() {
        this(null);
    }

    public ComplexParser(Deserializer handler) {
        this.handler = handler;
    }

    protected Object decodeValue(ParseContext context, Node element) throws DeserializationException {
        DeserializationContext ctx = (DeserializationContext) context;
        Node content = NodeSource.of(element);
        // Without a separate content element, the value is the text of the data element.
        if (content == element) {
            return GraphMLParser.getText(element);
        }
        if (handler == null) {
            // No type is given, so any of the context's handlers may take the element.
            return ctx.deserialize(ctx, content, null);
        }
        DeserializationEvent event = new DeserializationEvent(this, ctx, content, null);
        handler.tryDeserialize(event);
        // The value is whatever the handler left on the event.
        return event.getResult();
    }
}
