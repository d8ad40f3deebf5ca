package graphml.io.input;

/** Gives handlers for the keys of a document: handle adds them to the event. */
public interface ElementHandler extends u {

    void handle(ElementEvent event) throws DeserializationException;

    default void a(ab event) throws DeserializationException { handle((ElementEvent) event); }
}
