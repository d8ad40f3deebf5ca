package graphml.io.input;

/** A deserialization request; c() tells whether a handler has answered it. */
public interface DeserializationRequest {

    boolean c();
}
