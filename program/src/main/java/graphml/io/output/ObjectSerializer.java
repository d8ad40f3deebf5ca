package graphml.io.output;

/** Writes the objects it knows and marks the request handled. */
public interface ObjectSerializer extends t {

    void serialize(SerializationContext context) throws SerializationException;

    default void a(s context) throws SerializationException { serialize((SerializationContext) context); }
}
