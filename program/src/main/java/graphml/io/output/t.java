package graphml.io.output;

/** Writes the objects it knows and marks the request handled. */
public interface t {

    void a(s context) throws SerializationException;
}
