package graphml.io.output;

/** Writes the objects it knows and marks the request handled. */
public interface ObjectSerializer extends Serializer {

    void serialize(SerializationContext context) throws SerializationException;

    /**
     * Throws ClassCastException for any request that is not a SerializationContext.
     */
    default void trySerialize(SerializationRequest context) throws SerializationException { serialize((SerializationContext) context); }
}
