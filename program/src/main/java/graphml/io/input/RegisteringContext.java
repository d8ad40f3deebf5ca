package graphml.io.input;

/** A child context to which objects can be registered for lookup. */
public class RegisteringContext extends ChildDeserializationContext {

    public RegisteringContext(DeserializationContext parent) {
        super(parent);
    }

    /**
     * Public form of put: the value is stored in this child context.
     */
    public void register(Object key, Object value) {
        put(key, value);
    }
}
