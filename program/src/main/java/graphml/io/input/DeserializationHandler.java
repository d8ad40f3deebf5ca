package graphml.io.input;

/** Answers deserialization requests it knows by setting their result. */
public interface DeserializationHandler extends j {

    void handle(DeserializationEvent event) throws DeserializationException;

    default void a(i event) throws DeserializationException { handle((DeserializationEvent) event); }
}
