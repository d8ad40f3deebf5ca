package graphml.io.output;

import app.base.Provider;
import graphml.io.AttributeScope;
import graphml.io.AttributeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Writes the values of one key: getValue(context, item) gives the value of a graph element (through the
 * provider by default), writeValue(context, value) writes it. The key element gets attr.name, attr.type
 * (but for COMPLEX) and attr.uri when set, and the default value when setWriteDefault(true) has been set;
 * values equal to that default are left out.
 */
public abstract class DataWriter implements ObjectWriterHandler {
    static final String URI_NS = "http://www.yworks.com/xml/yfiles-common/2.0";

    private final String name;
    AttributeScope scope;
    private final AttributeType type;
    private Provider provider;
    private String uri;
    private Object defaultValue;
    private boolean writeDefault;

    public DataWriter(String name, AttributeScope scope, AttributeType type) {
        this.name = name;
        this.scope = scope;
        this.type = type;
    }

    public void setProvider(Provider provider) { this.provider = provider; }

    public Provider getProvider() { return provider; }

    public void setUri(String uri) { this.uri = uri; }

    public void setWriteDefault(boolean writeDefault) { this.writeDefault = writeDefault; }

    public void storeDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; }

    /**
     * With no provider every value is null, so shouldWrite is false and no data is written.
     */
    protected Object getValue(WriteContext context, Object item) { return provider == null ? null : provider.get(item); }

    protected abstract void writeValue(WriteContext context, Object value) throws SerializationException;

    public Collection getKeyDescriptors() {
        List<KeyDescriptor> result = new ArrayList<>();
        if (name != null) {
            result.add(new KeyDescriptor("attr.name", null, name));
        }
        if (type != null && type != AttributeType.COMPLEX) {
            result.add(new KeyDescriptor("attr.type", null, type.getName().toLowerCase(Locale.US)));
        }
        if (uri != null) {
            result.add(new KeyDescriptor("attr.uri", URI_NS, uri));
        }
        return result;
    }

    public void writeKeyContent(ElementWriterContext context) throws SerializationException {
        // The default element is written only when writeDefault is set and a default is stored.
        if (writeDefault && defaultValue != null) {
            context.getWriter().startElement("default", GraphMLDocumentWriter.GRAPHML_NS);
            writeValue(context, defaultValue);
            context.getWriter().endElement();
        }
    }

    public boolean shouldWrite(ElementWriterContext context) {
        Object value = getValue(context, context.getObject());
        // Null values are never written. With writeDefault, a value equal to the default is
        // skipped as well, since the key's default stands for it: default 1.0, value 1.0, no data
        // element.
        return value != null && !(writeDefault && value.equals(defaultValue));
    }

    public void writeObject(ElementWriterContext context) throws SerializationException {
        // Does not check shouldWrite; callers do. getValue runs again here, so the provider must
        // give the same value both times.
        writeValue(context, getValue(context, context.getObject()));
    }
}
