package graphml.io.output;

import graphml.io.AttributeScope;
import graphml.io.AttributeType;

import java.util.Collection;

/**
 * A key writer for complex values: resolve gives the value of a graph element, writeItem writes
 * it (through the context's serializers unless overridden).
 */
public abstract class AbstractSerializer extends DataWriter {

    protected AbstractSerializer() {
        // No name and COMPLEX type, so the key gets neither attr.name nor attr.type; scope stays
        // ALL until setScope.
        super(null, AttributeScope.ALL, AttributeType.COMPLEX);
    }

    public Collection getKeyDescriptors() { return keyDescriptors(); }

    /**
     * Calls super, so a subclass overriding keyDescriptors changes getKeyDescriptors without
     * recursing.
     */
    public Collection keyDescriptors() { return super.getKeyDescriptors(); }

    public void setDefaultValue(Object value) { storeDefaultValue(value); }

    /** Optional data is left out where it equals the default value. */
    public void setOptional(boolean optional) { setWriteDefault(optional); }

    public void setScope(AttributeScope scope) { this.scope = scope; }

    /**
     * The cast holds for the contexts GraphMLDocumentWriter passes.
     */
    protected Object getValue(WriteContext context, Object item) { return resolve((ElementWriterContext) context, item); }

    protected Object resolve(ElementWriterContext context, Object item) {
        return getProvider() == null ? null : getProvider().get(item);
    }

    protected void writeValue(WriteContext context, Object value) throws SerializationException {
        writeItem((ElementWriterContext) context, value);
    }

    protected void writeItem(ElementWriterContext context, Object item) throws SerializationException {
        context.serialize(item);
    }
}
