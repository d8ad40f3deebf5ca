package graphml.io.input;

/** Gives handlers for the keys of a document; asked once per key element. */
public interface InputHandlerProvider {

    void a(InputHandlerQuery event) throws DeserializationException;
}
