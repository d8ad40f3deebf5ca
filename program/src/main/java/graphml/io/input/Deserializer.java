package graphml.io.input;

/** Answers deserialization requests it knows by setting their result. */
public interface Deserializer {

    void a(DeserializationRequest event) throws DeserializationException;
}
