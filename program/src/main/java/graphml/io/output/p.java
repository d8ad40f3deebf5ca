package graphml.io.output;

/** Adds key writers to a write. */
public interface p {

    void a(r registry) throws SerializationException;
}
