package graphml.edgelabel;

import app.dragdrop.NodePort;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

/** Writes a port's geometry through the write context (GeometrySerializer), as PortGeometryConfigurator reads it. */
public class PortGeometryWriter extends DataWriterBase {

    protected String getDataKey() {
        return "portgeometry";
    }

    protected void writeInto(NodePort port, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        // The geometry goes through the write context, so the serializer registered for its type
        // writes the element.
        context.writeObject(port.getGeometry());
    }
}
