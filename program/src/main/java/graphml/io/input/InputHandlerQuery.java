package graphml.io.input;

import org.w3c.dom.Element;

/** Asks for the handlers of one key: getElement() the key element, addHandler(handler) adds one, getContext() the parse. */
public interface InputHandlerQuery {

    Element getElement();

    /**
     * The handlers of a key read its data in the order they were added.
     */
    void addHandler(InputHandler handler);

    ParseContext getContext();
}
