package graphml.io.input;

/** Answers deserialization requests it knows by setting their result. */
public interface j {

    void a(i event) throws DeserializationException;
}
