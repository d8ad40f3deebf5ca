package graphml.io.input;

/** Answers deserialization requests it knows by setting their result. */
public interface Deserializer {

    /**
     * Leaving the request unanswered passes it on to the next handler.
     */
    void tryDeserialize(DeserializationRequest event) throws DeserializationException;
}
