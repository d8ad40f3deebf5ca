package graphml.io.input;

import org.w3c.dom.Node;

/**
 * A key handler of one category. A required handler fails the parse when the document holds no
 * data for its key.
 */
public abstract class ElementReader extends DataParser implements DataHandler {
    private final Category category;
    /**
     * Required by default, so a handler for an optional key must be set otherwise before finish.
     */
    private boolean required = true;
    private boolean hasData;

    protected ElementReader(Category category) {
        this.category = category;
    }

    public Category getCategory() { return category; }

    public void setRequired(boolean required) { this.required = required; }

    /** The value that a data element (or a key's default element) holds, read by readValue. */
    protected Object decodeValue(ParseContext context, Node element) throws DeserializationException {
        // The ParseContext must be a DeserializationContext here, or the cast throws
        // ClassCastException.
        return readValue((DeserializationContext) context, element);
    }

    protected abstract Object readValue(DeserializationContext context, Node element) throws DeserializationException;

    /** Stores the value through the value setter, then hands it to bindValue for its owner. */
    protected void storeValue(ParseContext context, Object owner, Object value) throws DeserializationException {
        super.storeValue(context, owner, value);
        // Runs for data values and default values alike, always after the setter.
        bindValue((DeserializationContext) context, owner, value);
    }

    protected void bindValue(DeserializationContext context, Object owner, Object value) throws DeserializationException {
    }

    public void read(DeserializationContext context, Node data) throws DeserializationException {
        super.read(context, data);
        // Only data elements set this, so a default value given by readDefault does not count as
        // data.
        hasData = true;
    }

    public void finish(DeserializationContext context) throws DeserializationException {
        // Example: a required reader whose key has a default element but no data element fails
        // here.
        if (required && !hasData) {
            throw new DeserializationException("No data for the required " + category + " key");
        }
    }
}
