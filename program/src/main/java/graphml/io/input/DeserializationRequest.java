package graphml.io.input;

/** A deserialization request; hasResult() tells whether a handler has answered it. */
public interface DeserializationRequest {

    /**
     * Once this is true, DeserializationContext asks no further handler.
     */
    boolean hasResult();
}
