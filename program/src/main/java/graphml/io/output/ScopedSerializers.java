package graphml.io.output;

/** Adds key writers to a write. */
public interface ScopedSerializers extends p {

    void register(ScopedSerializerRegistry registry) throws SerializationException;

    default void a(r registry) throws SerializationException { register((ScopedSerializerRegistry) registry); }
}
