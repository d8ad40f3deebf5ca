package graphml.io.input;

/** Answers deserialization requests it knows by setting their result. */
public interface DeserializationHandler extends Deserializer {

    void handle(DeserializationEvent event) throws DeserializationException;

    /**
     * The cast holds only for DeserializationEvent; any other request throws ClassCastException.
     */
    default void tryDeserialize(DeserializationRequest event) throws DeserializationException { handle((DeserializationEvent) event); }
}
