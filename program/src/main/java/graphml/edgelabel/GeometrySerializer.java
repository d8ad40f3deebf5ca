package graphml.edgelabel;

import app.dragdrop.PortGeometry;
import graphml.io.input.ReadRequest;
import graphml.io.input.ValueReader;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.ValueWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Writes a port geometry as {@code <y:PortGeometry x y width height/>} (x, y: offset from the node's center) and reads it back. */
public class GeometrySerializer extends ValueWriter implements ValueReader {

    protected Class targetClass(ElementWriterContext context) {
        return PortGeometry.class;
    }

    public void write(Object object, GraphMLWriter writer, ElementWriterContext context) {
        PortGeometry geometry = (PortGeometry) object;
        // x and y are the offsets from the node's center, not absolute coordinates.
        writer.writeStartElement("PortGeometry", ControlFlags.NS).writeAttribute("x", geometry.getOffsetX())
                .writeAttribute("y", geometry.getOffsetY()).writeAttribute("width", geometry.getWidth())
                .writeAttribute("height", geometry.getHeight()).writeEndElement();
    }

    public void read(ReadRequest request) {
        Node node = request.getNode();
        // Any other node leaves the result unset, so another reader may take it.
        if (node.getNodeType() == Node.ELEMENT_NODE && "PortGeometry".equals(node.getLocalName())
                && ControlFlags.NS.equals(node.getNamespaceURI())) {
            NamedNodeMap a = node.getAttributes();
            // Each missing attribute reads as 0, so a bare element is a zero-sized port at the
            // node's center.
            request.setResult(new PortGeometry(AttributeValues.doubleValue(a, "x", 0), AttributeValues.doubleValue(a, "y", 0),
                    AttributeValues.doubleValue(a, "width", 0), AttributeValues.doubleValue(a, "height", 0)));
        }
    }
}
