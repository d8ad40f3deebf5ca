package graphml.io.input;

/** Gives handlers for the keys of a document; asked once per key element. */
public interface InputHandlerProvider {

    /**
     * Every provider is asked for every key, so several may add handlers.
     */
    void provideHandlers(InputHandlerQuery event) throws DeserializationException;
}
