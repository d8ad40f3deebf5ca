package graphml.edgelabel;

import app.dragdrop.DefaultNodeComponent;
import app.dragdrop.NodeComponent;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads and writes shape nodes ({@link DefaultNodeComponent}) as {@code <y:ShapeNode>} with a {@code <y:Shape type=".."/>}. */
public class ShapeNodeSerializer extends ControlFlags {
    /**
     * The index is the shape type byte, so the order must stay the same for writing and reading.
     */
    static final String[] SHAPES = {"rectangle", "roundrectangle", "ellipse", "diamond"};

    public String getElementName() {
        return "ShapeNode";
    }

    public Class getRealizerClass() {
        return DefaultNodeComponent.class;
    }

    public void writeRealizer(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        super.writeRealizer(realizer, writer, context);
        byte shape = ((DefaultNodeComponent) realizer).getShapeType();
        // A type outside 0 to 3 is written as rectangle; for example, type 2 writes "ellipse".
        writer.writeStartElement("Shape", NS).writeAttribute("type", shape >= 0 && shape < SHAPES.length ? SHAPES[shape] : SHAPES[0])
                .writeEndElement();
    }

    /** An unknown shape name reads as a rectangle. */
    public void deserializeRealizer(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        // The base read comes first, so the shape type set below is the last word.
        super.deserializeRealizer(realizer, node, context);
        Element shape = (Element) graphml.io.input.DomUtils.findChild(node, "Shape", NS);
        // Without a Shape element the component keeps its current shape.
        if (shape != null) {
            byte type = 0;
            for (byte i = 0; i < SHAPES.length; i++) {
                if (SHAPES[i].equals(shape.getAttribute("type"))) {
                    type = i;
                }
            }
            ((DefaultNodeComponent) realizer).setShapeType(type);
        }
    }
}
