package graphml.io.output;

/** Adds key writers to a write. */
public interface KeyWriterProvider {

    void a(KeyWriterRegistry registry) throws SerializationException;
}
