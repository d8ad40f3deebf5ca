package graphml.io.input;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The question the parser puts to each {@link ElementHandler} for a key element: which handlers
 * read its data. The event counts as handled once a handler is added, or when set so.
 */
public class ElementEvent implements InputHandlerQuery {
    private final DeserializationContext context;
    private final Element key;
    /**
     * The parser keeps this very list as the key's handlers, whatever isHandled says.
     */
    final List<InputHandler> handlers = new ArrayList<>();
    private boolean handled;

    public ElementEvent(DeserializationContext context, Element key) {
        this.context = context;
        this.key = key;
    }

    public Element getElement() { return key; }

    public void addHandler(InputHandler handler) {
        handlers.add(handler);
        // Adding marks the event handled; setHandled(false) afterwards leaves the handler in the
        // list.
        handled = true;
    }

    public void setHandler(InputHandler handler) { addHandler(handler); }

    public void addSerializer(InputHandler handler) { addHandler(handler); }

    public boolean isHandled() { return handled; }

    public void setHandled(boolean handled) { this.handled = handled; }

    public DeserializationContext getContext() { return context; }

    public GraphMLParser getParser() { return context.parser; }
}
