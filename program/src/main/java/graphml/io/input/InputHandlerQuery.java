package graphml.io.input;

import org.w3c.dom.Element;

/** Asks for the handlers of one key: a() the key element, a(handler) adds one, c() the parse. */
public interface InputHandlerQuery {

    Element a();

    void a(InputHandler handler);

    ParseContext c();
}
