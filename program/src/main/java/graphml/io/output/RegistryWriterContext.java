package graphml.io.output;

/** A child write context to which objects can be registered for lookup. */
public class RegistryWriterContext extends ElementWriterContext {

    public RegistryWriterContext(ElementWriterContext parent) {
        super(parent);
    }

    /**
     * Only a public name for put; the entry lands in this child context.
     */
    public void register(Object key, Object value) {
        put(key, value);
    }
}
