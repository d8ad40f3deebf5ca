package graphml.io.output;

/** Writes the objects it knows and marks the request handled. */
public interface Serializer {

    /**
     * A serializer that does not know the object returns without marking the request.
     */
    void trySerialize(SerializationRequest context) throws SerializationException;
}
