package graphml.io.output;

import graphml.io.AttributeScope;
import graphml.io.AttributeType;

/**
 * Writes values of any type: through the given serializer, or, when it has none or it leaves a
 * value alone, through the context's serializers.
 */
public class ComplexDataWriter extends DataWriter {
    private Serializer serializer;

    public ComplexDataWriter(String name, AttributeScope scope, AttributeType type) {
        super(name, scope, type);
    }

    public void setSerializer(Serializer serializer) { this.serializer = serializer; }

    protected void writeValue(WriteContext context, Object value) throws SerializationException {
        ElementWriterContext ctx = (ElementWriterContext) context;
        if (serializer != null) {
            // A fresh request per value, so one value's handled flag never carries over to the
            // next.
            SerializationContext request = new SerializationContext(this, ctx, value);
            serializer.trySerialize(request);
            if (request.isHandled()) {
                return;
            }
        }
        // Reached with no serializer or when it left the value; the context throws when none of
        // its serializers takes it.
        ctx.serialize(value);
    }
}
