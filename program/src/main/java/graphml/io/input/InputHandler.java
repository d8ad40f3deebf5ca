package graphml.io.input;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the data of one key: readDefault(context, key) takes the key element (its default value), read
 * is called for each data element of the key with the context on the element that holds it, and
 * finish once the document has been read.
 */
public interface InputHandler {

    /**
     * By default the key's default element is ignored.
     */
    default void readDefault(ParseContext context, Element key) throws DeserializationException {}

    void read(DeserializationContext context, Node data) throws DeserializationException;

    /**
     * Called once per handler, after all end events; throwing here fails the parse.
     */
    default void finish(DeserializationContext context) throws DeserializationException {}
}
