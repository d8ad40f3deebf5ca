package graphml.io.input;

/** Gives handlers for the keys of a document: handle adds them to the event. */
public interface ElementHandler extends InputHandlerProvider {

    void handle(ElementEvent event) throws DeserializationException;

    /**
     * The cast holds only for ElementEvent; any other query throws ClassCastException.
     */
    default void provideHandlers(InputHandlerQuery event) throws DeserializationException { handle((ElementEvent) event); }
}
