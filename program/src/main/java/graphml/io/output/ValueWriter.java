package graphml.io.output;

/** A serializer for the instances of one class. */
public abstract class ValueWriter implements ObjectSerializer {

    protected abstract Class targetClass(ElementWriterContext context);

    public abstract void write(Object object, GraphMLWriter writer, ElementWriterContext context)
            throws SerializationException;

    public void serialize(SerializationContext context) throws SerializationException {
        Object object = context.getObject();
        // Null objects and instances of other classes pass untouched, leaving the request
        // unhandled for other serializers.
        if (object != null && targetClass(context.getContext()).isInstance(object)) {
            write(object, context.getWriter(), context.getContext());
            // Marked only after write returns; an exception from write leaves the request
            // unhandled.
            context.setHandled(true);
        }
    }
}
