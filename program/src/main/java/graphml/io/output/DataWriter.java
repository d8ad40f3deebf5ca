package graphml.io.output;

import app.base.Provider;
import graphml.io.AttributeScope;
import graphml.io.AttributeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Writes the values of one key: a(context, item) gives the value of a graph element (through the
 * provider by default), b(context, value) writes it. The key element gets attr.name, attr.type
 * (but for COMPLEX) and attr.uri when set, and the default value when b(true) has been set;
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

    public void a(Provider provider) { this.provider = provider; }

    public Provider d() { return provider; }

    public void b(String uri) { this.uri = uri; }

    public void b(boolean writeDefault) { this.writeDefault = writeDefault; }

    public void a(Object defaultValue) { this.defaultValue = defaultValue; }

    protected Object a(WriteContext context, Object item) { return provider == null ? null : provider.get(item); }

    protected abstract void b(WriteContext context, Object value) throws SerializationException;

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
        if (writeDefault && defaultValue != null) {
            context.getWriter().startElement("default", GraphMLDocumentWriter.GRAPHML_NS);
            b(context, defaultValue);
            context.getWriter().endElement();
        }
    }

    public boolean shouldWrite(ElementWriterContext context) {
        Object value = a(context, context.getObject());
        return value != null && !(writeDefault && value.equals(defaultValue));
    }

    public void writeObject(ElementWriterContext context) throws SerializationException {
        b(context, a(context, context.getObject()));
    }
}
