package graphml.io.output;

/** Writes the objects it knows and marks the request handled. */
public interface Serializer {

    void a(SerializationRequest context) throws SerializationException;
}
