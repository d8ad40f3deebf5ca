package graphml.io.input;

import org.w3c.dom.Element;

/** Asks for the handlers of one key: a() the key element, a(handler) adds one, c() the parse. */
public interface ab {

    Element a();

    void a(c_2 handler);

    q c();
}
