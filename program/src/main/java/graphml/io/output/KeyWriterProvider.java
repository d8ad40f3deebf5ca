package graphml.io.output;

/** Adds key writers to a write. */
public interface KeyWriterProvider {

    /**
     * Implementations add each writer through registry.addWriter, taking output and graph from
     * getContext().
     */
    void addKeyWriters(KeyWriterRegistry registry) throws SerializationException;
}
