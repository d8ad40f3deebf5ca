package graphml.io.output;

/** Adds key writers to a write. */
public interface ScopedSerializers extends KeyWriterProvider {

    void register(ScopedSerializerRegistry registry) throws SerializationException;

    /**
     * The cast throws ClassCastException for any registry but a ScopedSerializerRegistry.
     */
    default void addKeyWriters(KeyWriterRegistry registry) throws SerializationException { register((ScopedSerializerRegistry) registry); }
}
