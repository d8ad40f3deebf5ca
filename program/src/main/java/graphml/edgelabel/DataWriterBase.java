package graphml.edgelabel;

import app.dragdrop.NodePort;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.KeyDescriptor;
import graphml.io.output.ObjectWriterHandler;
import graphml.io.output.SerializationException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Writes one kind of data of the ports: a key marked with yfiles.type = getDataKey(), and for each
 * port, a data element that writeInto fills.
 */
public abstract class DataWriterBase implements ObjectWriterHandler {

    protected abstract String getDataKey();

    protected abstract void writeInto(NodePort port, GraphMLWriter writer, ElementWriterContext context) throws SerializationException;

    public Collection getKeyDescriptors() {
        Collection result = new ArrayList();
        // Marks the key with yfiles.type set to this writer's data kind.
        result.add(new KeyDescriptor("yfiles.type", null, getDataKey()));
        return result;
    }

    public boolean shouldWrite(ElementWriterContext context) {
        // Only ports get a data element from this writer.
        return context.getObject() instanceof NodePort;
    }

    public void writeObject(ElementWriterContext context) throws SerializationException {
        // Relies on shouldWrite having accepted the object; any other object fails the cast.
        writeInto((NodePort) context.getObject(), context.getWriter(), context);
    }
}
