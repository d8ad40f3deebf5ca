package graphml.io.input;

/** A context for a nested read: the parent's state, with lookups of its own on top. */
public class ChildDeserializationContext extends DeserializationContext {

    public ChildDeserializationContext(DeserializationContext parent) {
        super(parent);
    }
}
